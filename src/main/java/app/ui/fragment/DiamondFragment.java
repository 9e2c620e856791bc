/*
 * Fills a vertical list with six diamond pack rows, from the 100 pack up to the 10000 pack, once
 * the view exists. Each row is inflated, laid out and appended to contentLayout. It is then bound
 * to its bill id and to one shared click listener, which starts a consumable purchase for the
 * tapped bill's SKU. contentLayout must be found by setupViews before any row is added.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.base.BaseFragment;
import app.billing.DiamondBill;
import app.billing.PurchaseManager;

import com.example.paint.view.DiamondItem;
import com.example.paint.R;

public class DiamondFragment extends BaseFragment {
    public LinearLayout contentLayout;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_diamond;
    }

    @Override
    public void setupViews() {
        contentLayout = rootView.findViewById(com.norvomex.regionpixelsource.R.id.content);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        addDiamondItems();
    }

    public final void addDiamondItems() {
        // Rows appear top to bottom in call order, since each createDiamondItem call appends to
        // contentLayout.
        createDiamondItem().bind(DiamondBill.BILL_ID_DIAMOND_100, itemListener);
        createDiamondItem().bind(DiamondBill.BILL_ID_DIAMOND_500, itemListener);
        createDiamondItem().bind(DiamondBill.BILL_ID_DIAMOND_1000, itemListener);
        createDiamondItem().bind(DiamondBill.BILL_ID_DIAMOND_2000, itemListener);
        createDiamondItem().bind(DiamondBill.BILL_ID_DIAMOND_5000, itemListener);
        createDiamondItem().bind(DiamondBill.BILL_ID_DIAMOND_10000, itemListener);
    }

    public final DiamondItem createDiamondItem() {
        // Inflated with no parent, so the layout file's own root params are not applied. The
        // params below give a 76dp height, 14dp side margins and 4dp vertical margins, in pixels
        // for the current density.
        DiamondItem item = (DiamondItem) LayoutInflater.from(getContext()).inflate(R.layout.diamond_item, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.dp_76));
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.dp_14);
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.dp_14);
        params.topMargin = getResources().getDimensionPixelSize(R.dimen.dp_4);
        params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dp_4);
        contentLayout.addView(item, params);
        return item;
    }

    public DiamondItem.OnItemClickListener itemListener = new DiamondItem.OnItemClickListener() {
        @Override
        public void onItemClick(DiamondBill bill) {
            PurchaseManager.purchaseConsumable(bill.skuId);
        }
    };
}
