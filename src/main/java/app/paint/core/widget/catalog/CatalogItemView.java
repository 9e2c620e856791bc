package app.paint.core.widget.catalog;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Bottom tab cell, icon above title. The selected state that CatalogView sets reaches both
 * children, so the icon and the text colour follow it through their state lists.
 */
public class CatalogItemView extends LinearLayout {
    public ImageView iconView;
    public TextView titleView;

    public CatalogItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setItem(CatalogItem item) {
        iconView.setImageResource(item.icon);
        titleView.setText(item.title);
        titleView.setTextColor(ContextCompat.getColorStateList(getContext(), item.color));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.textSize);
    }
}
