/*
 * Non-cancelable consent dialog that shows the privacy tip with two tappable links and reports
 * accept or decline through the callback. Accept passes true to onPositive and decline passes
 * false to onNegative, each before dismiss clears the callback.
 */
package app.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.example.paint.R;

public class PrivacyDialog extends BaseDialog<Boolean> {

    public PrivacyDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_privacy;
    }

    @Override
    public void setupViews() {
        // Back presses and outside touches cannot close it, so the user must pick one of the two
        // buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        String content = getContext().getString(R.string.privacyTip);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(content);

        // Each link spans from an opening CJK double angle bracket up to and including the
        // matching closing one. For the text Read 《A》 and 《B》, start is 5 and end becomes 8,
        // covering 《A》.
        int start = content.indexOf("\u300a");
        int color = Color.parseColor("#fa5577");
        int end = content.indexOf("\u300b");
        end = end + 1;
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openUrl("http://paintapp.example/TermsOfUse.html");
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The second search starts after the first link, so in that example start1 is 13 and end1
        // is 16. The string resource must hold two bracket pairs; a missing one leaves an index of
        // -1, which setSpan rejects.
        int start1 = content.indexOf("\u300a", end);
        int end1 = content.indexOf("\u300b", start1);
        end1 = end1 + 1;
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openUrl("http://paintapp.example/PrivacyPolicy.html");
            }
        }, start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(color), start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView tipView = findViewById(R.id.tip);
        // LinkMovementMethod is what makes the ClickableSpans respond to taps.
        tipView.setMovementMethod(LinkMovementMethod.getInstance());
        tipView.setText(ssb);

        findViewById(R.id.positive).setOnClickListener(v -> {
            if (callback != null) {
                callback.onPositive(true);
            }
            dismiss();
        });

        findViewById(R.id.negative).setOnClickListener(v -> {
            if (callback != null) {
                callback.onNegative(false);
            }
            dismiss();
        });
    }

    public final void openUrl(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
