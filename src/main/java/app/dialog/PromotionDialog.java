/*
 * Full-screen subscription offer for a single product. The title first shows a hard-coded fallback
 * price, which the Huawei IAP product query may then replace with the store price. The try button
 * starts the auto-renewing subscription through PurchaseManager and closes the dialog; cancel only
 * closes it.
 */
package app.dialog;

import android.content.Context;
import android.view.WindowManager;
import android.widget.TextView;

import app.billing.PurchaseManager;
import app.billing.huawei.IapManager;
import app.billing.huawei.ProductInfoCallback;
import app.billing.huawei.ProductType;

import com.example.paint.R;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoResult;

import java.util.List;

public class PromotionDialog extends BaseDialog<Boolean> {

    public PromotionDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_promotion;
    }

    @Override
    public void setupViews() {
        WindowManager.LayoutParams window = getWindow().getAttributes();
        window.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(window);

        final TextView tryTitleView = findViewById(R.id.tryTitle);
        tryTitleView.setText(String.format(getContext().getString(R.string.promotionMonth), "$5.99"));

        // The query asks for the auto-subscription price of only the one product id that the try
        // button buys.
        IapManager.queryProductInfo(ProductType.AUTO_SUBSCRIPTION, new ProductInfoCallback() {
            @Override
            public void onProductInfo(ProductInfoResult result) {
                try {
                    List<ProductInfo> infos = result.getProductInfoList();
                    // Ids are compared ignoring case, and any other returned product is skipped.
                    // An error while reading the list is printed, so the fallback price stays.
                    for (ProductInfo info : infos) {
                        if (info.getProductId().equalsIgnoreCase("com.feiliutec.color.by.number.paint.art.ly.coloring.book.huawei.monthly.sale")) {
                            tryTitleView.setText(String.format(getContext().getString(R.string.promotionMonth), info.getPrice()));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failed query changes nothing, so the fallback price remains shown.
            @Override
            public void onFailure(Exception e) {

            }
        }, "com.feiliutec.color.by.number.paint.art.ly.coloring.book.huawei.monthly.sale");

        findViewById(R.id.tryFree).setOnClickListener(view -> {
            // This is the same id whose price was queried above.
            PurchaseManager.subscribeAuto("com.feiliutec.color.by.number.paint.art.ly.coloring.book.huawei.monthly.sale");
            dismiss();
        });

        findViewById(R.id.cancel).setOnClickListener(view -> {
            dismiss();
        });
    }
}
