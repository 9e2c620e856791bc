/*
 * Shows the subscription offers, starts a subscription when an offer is tapped, and turns two
 * bracketed parts of a service text into links. setupViews puts fixed default prices into the week
 * and year buttons, and onViewCreated does the same for the title. onViewCreated then queries the
 * three auto-subscription products and overwrites each label with the price that comes back. The
 * same three product IDs appear in onClick, in the price loop and in the query arguments, so a
 * change to one must be made in all three places.
 */
package app.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import app.base.BaseFragment;
import app.billing.PurchaseManager;
import app.billing.huawei.IapManager;
import app.billing.huawei.ProductInfoCallback;
import app.billing.huawei.ProductType;

import com.example.paint.R;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoResult;

import java.util.List;

public class PremiumFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Kept as fields so that the asynchronous price callback can update them after setupViews has
     * found them.
     */
    public TextView yearPayView, weekPayView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_premium;
    }

    @Override
    public void setupViews() {
        rootView.findViewById(R.id.tryFree).setOnClickListener(this);
        weekPayView = rootView.findViewById(R.id.weekPay);
        weekPayView.setOnClickListener(this);
        yearPayView = rootView.findViewById(R.id.yearPay);
        yearPayView.setOnClickListener(this);
        // The string resources are format patterns, and the fixed price fills their placeholder
        // until a queried price replaces it.
        weekPayView.setText(String.format(getString(R.string.vip_week), "$4.99"));
        yearPayView.setText(String.format(getString(R.string.vip_year), "$69.99"));
    }

    @Override
    public void onClick(View v) {
        // Each button maps to one product ID. The tryFree button subscribes to the month product,
        // whose price appears in the tryTitle text; clicks from other views do nothing.
        switch (v.getId()) {
            case R.id.weekPay:
                PurchaseManager.subscribeAuto("com.feiliutec.color.by.number.paint.art.ly.coloring.book.huawei.weekl");
                break;
            case R.id.tryFree:
                PurchaseManager.subscribeAuto("com.feiliutec.color.by.number.paint.art.ly.coloring.book.huawei.month");
                break;
            case R.id.yearPay:
                PurchaseManager.subscribeAuto("com.feiliutec.color.by.number.paint.art.ly.coloring.book.huawei.annually");
                break;
        }
    }

    /**
     * Opens url through an ACTION_VIEW intent. If no app can handle it, the
     * ActivityNotFoundException is printed and nothing else happens.
     */
    public final void openUrl(String url) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // final so the anonymous callback can capture it and later replace the default price.
        final TextView title = rootView.findViewById(R.id.tryTitle);
        title.setText(String.format(getString(R.string.promotionMonth), "$12.99"));
        // Product IDs are compared ignoring case, and a product outside the three is skipped. Any
        // exception in the loop, for example from a null list, is caught and printed, and the
        // labels keep their defaults; onFailure also leaves them unchanged.
        IapManager.queryProductInfo(ProductType.AUTO_SUBSCRIPTION, new ProductInfoCallback() {
            @Override
            public void onProductInfo(ProductInfoResult productInfoResult) {
                try {
                    List<ProductInfo> productInfoList = productInfoResult.getProductInfoList();
                    for (ProductInfo productInfo : productInfoList) {
                        if (productInfo.getProductId().equalsIgnoreCase("com.feiliutec.color.by.number.paint.art.ly.coloring.book.huawei.weekl")) {
                            weekPayView.setText(String.format(getContext().getString(R.string.vip_week), productInfo.getPrice()));
                        } else if (productInfo.getProductId().equalsIgnoreCase("com.feiliutec.color.by.number.paint.art.ly.coloring.book.huawei.month")) {
                            title.setText(String.format(getContext().getString(R.string.promotionMonth), productInfo.getPrice()));
                        } else if (productInfo.getProductId().equalsIgnoreCase("com.feiliutec.color.by.number.paint.art.ly.coloring.book.huawei.annually")) {
                            yearPayView.setText(String.format(getContext().getString(R.string.vip_year), productInfo.getPrice()));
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

        // Each 《...》 section of the text becomes a colored link
        String string = getContext().getString(R.string.servive);
        // The builder holds the whole text, and spans are attached over character ranges of it.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(string);
        {
            // This range runs from the first 《 through the first 》, and end adds 1 because span
            // ends are exclusive. Example: in "a《b》c", start is 1 and end is 4, which covers
            // "《b》".
            int start = string.indexOf("《");
            int end = string.indexOf("》") + 1;
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    openUrl("http://paintapp.example/ServiceAgreement.html");
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The color span covers the same range as the click span, and SPAN_EXCLUSIVE_EXCLUSIVE
            // keeps text inserted at either edge outside both spans.
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#441046")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        {
            // Searching for 《 from the first 》 finds the second bracketed section, and its closing
            // 》 is searched from that start. Example: in "a《b》c《d》", the search begins at 3, start
            // is 5 and end is 8.
            int start = string.indexOf("《", string.indexOf("》"));
            int end = string.indexOf("》", start) + 1;
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // Both sections open the same address through openUrl.
                    openUrl("http://paintapp.example/ServiceAgreement.html");
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#441046")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        TextView serviveText = rootView.findViewById(R.id.servive);
        // LinkMovementMethod is what delivers taps to the ClickableSpans; without it the sections
        // would only be colored.
        serviveText.setMovementMethod(LinkMovementMethod.getInstance());
        serviveText.setText(builder);
    }
}
