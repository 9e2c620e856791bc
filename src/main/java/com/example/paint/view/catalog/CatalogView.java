/*
 * Adds catalog items as child views that share the layout's length equally and keeps exactly one
 * of them marked selected. Each child's click handler calls selectItem with the position the child
 * had when it was added. selectItem then updates every child's selected state and passes the index
 * to the registered CatalogListener.
 */
package com.example.paint.view.catalog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import app.paint.core.widget.catalog.CatalogItem;
import app.paint.core.widget.catalog.CatalogItemView;
import app.paint.core.widget.catalog.CatalogListener;

public class CatalogView extends LinearLayout {

    /**
     * Set through setCatalogCallback; while it is null, selectItem only changes the children's
     * selected state.
     */
    public CatalogListener catalogCallback = null;

    public CatalogView(Context context) {
        super(context);

    }

    public CatalogView(Context context, AttributeSet attrs) {
        super(context, attrs);


    }

    public CatalogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);


    }

    public void addItem(CatalogItem item) {
        // Read before addView, so it equals the new child's position. The value stays fixed for
        // the click handler even if children are later removed.
        final int index = getChildCount();
        CatalogItemView catalogItemView = new CatalogItemView(getContext());
        catalogItemView.setItem(item);

        // Size 0 with weight 1 gives every item an equal share of the row when the layout is
        // horizontal.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL;
        params.weight = 1;

        addView(catalogItemView, params);
        catalogItemView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                selectItem(index);
            }
        });
    }


    /**
     * Also reports to the callback when called directly, not only on click. An index outside the
     * children leaves none selected but is still passed on.
     */
    public void selectItem(final int index) {
        // only the child at the given index stays selected
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(index == i);
        }
        if (catalogCallback != null) {
            catalogCallback.onItemSelected(index);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // After detaching, the view holds no items and no callback, so both must be supplied again
        // before it is reused.
        catalogCallback = null;
        removeAllViews();
        super.onDetachedFromWindow();
    }

    public void setCatalogCallback(CatalogListener listener){
        catalogCallback = listener;
    }
}
