/*
 * Full-screen VIP offer with three subscription choices, shown in the try, week and year labels.
 * Each price label starts with a hard-coded fallback and is replaced when the Huawei IAP query
 * returns that product's price. Tapping a choice starts the auto-renewing subscription for its
 * product id through PurchaseManager and closes the dialog.
 */
package app.dialog;

import android.content.Context;
import android.view.WindowManager;
import android.widget.TextView;

import app.billing.huawei.IapManager;
import app.billing.huawei.ProductInfoCallback;
import app.billing.huawei.ProductType;
import app.billing.PurchaseManager;

import com.example.paint.R;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoResult;

import java.util.List;

public class VipDialog extends BaseDialog<Boolean> {

    public VipDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_vip;
    }

    @Override
    public void setupViews() {
        WindowManager.LayoutParams window = getWindow().getAttributes();
        window.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(window);

        findViewById(R.id.cancel).setOnClickListener(view -> {
            dismiss();
        });

        final TextView tryTitleView = findViewById(R.id.tryTitle);
        final TextView weekPayView = findViewById(R.id.weekPay);
        final TextView yearPayView = findViewById(R.id.yearPay);

        // These fallback prices keep the labels filled if the query is slow, fails or leaves out a
        // product.
        tryTitleView.setText(String.format(getContext().getString(R.string.promotionMonth), "$12.99"));
        weekPayView.setText(String.format(getContext().getString(R.string.vip_week), "$4.99"));
        yearPayView.setText(String.format(getContext().getString(R.string.vip_year), "$69.99"));

        // The query names the same three product ids that the buttons below subscribe to.
        IapManager.queryProductInfo(ProductType.AUTO_SUBSCRIPTION, new ProductInfoCallback() {
            @Override
            public void onProductInfo(ProductInfoResult result) {
                try {
                    List<ProductInfo> infos = result.getProductInfoList();
                    // Each returned product is matched against the three ids, ignoring case, and
                    // updates only its own label, while unknown ids are ignored. An exception
                    // while reading the list is printed, which leaves any labels not yet updated
                    // at their fallbacks.
                    for (ProductInfo info : infos) {
                        if (info.getProductId().equalsIgnoreCase("com.feiliutec.color.by.number.paint.art.ly.coloring.book.huawei.weekl")) {
                            weekPayView.setText(String.format(getContext().getString(R.string.vip_week), info.getPrice()));
                        } else if (info.getProductId().equalsIgnoreCase("com.feiliutec.color.by.number.paint.art.ly.coloring.book.huawei.month")) {
                            tryTitleView.setText(String.format(getContext().getString(R.string.promotionMonth), info.getPrice()));
                        } else if (info.getProductId().equalsIgnoreCase("com.feiliutec.color.by.number.paint.art.ly.coloring.book.huawei.annually")) {
                            yearPayView.setText(String.format(getContext().getString(R.string.vip_year), info.getPrice()));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        }, "com.feiliutec.color.by.number.paint.art.ly.coloring.book.huawei.weekl",
                "com.feiliutec.color.by.number.paint.art.ly.coloring.book.huawei.month",
                "com.feiliutec.color.by.number.paint.art.ly.coloring.book.huawei.annually");

        // The try button subscribes to the same id whose price fills tryTitle.
        findViewById(R.id.tryFree).setOnClickListener(view -> {
            PurchaseManager.subscribeAuto("com.feiliutec.color.by.number.paint.art.ly.coloring.book.huawei.month");
            dismiss();
        });

        // The week and year labels also act as purchase buttons, each subscribing to the id whose
        // price it shows.
        weekPayView.setOnClickListener(view -> {
            PurchaseManager.subscribeAuto("com.feiliutec.color.by.number.paint.art.ly.coloring.book.huawei.weekl");
            dismiss();
        });

        yearPayView.setOnClickListener(view -> {
            PurchaseManager.subscribeAuto("com.feiliutec.color.by.number.paint.art.ly.coloring.book.huawei.annually");
            dismiss();
        });
    }
}
