/*
 * Full-screen offer dialog that lets the user unlock an audio item by spending diamonds. The offer
 * must be set through setOffer before the dialog is shown, because setupViews reads its diamond
 * count and audio id when the views are bound. A passed affordability check records the audio in
 * ColoringDatabase. A failed check asks SessionNotifier to show the diamond page instead.
 */
package app.dialog;

import android.content.Context;
import android.view.WindowManager;
import android.widget.TextView;

import app.model.AudioItem;
import app.observer.LifecycleNotifier;
import app.observer.SessionNotifier;
import app.storage.ColoringDatabase;
import app.util.ActionTracker;

import com.example.paint.App;
import com.example.paint.R;

public class AudioDiamondDialog extends BaseDialog<Boolean> {

    public AudioItem offer;

    public AudioDiamondDialog(Context context) {
        super(context);
    }

    public AudioDiamondDialog setOffer(AudioItem offer) {
        this.offer = offer;
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_audio_diamond;
    }

    @Override
    public void setupViews() {
        // This runs after BaseDialog has sized the window to 80% of the screen width, so these
        // values replace that size with a full-screen window.
        WindowManager.LayoutParams window = getWindow().getAttributes();
        window.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(window);

        final TextView diamondView = findViewById(R.id.diamond);
        diamondView.setText(String.valueOf(offer.diamondNum));
        diamondView.setOnClickListener(view -> {
            // The audio id is stored before the stop notification. If canAfford fails, only the
            // diamond page notification is sent. The dialog closes on either path.
            if (ActionTracker.canAfford(offer.diamondNum)) {
                ColoringDatabase.getInstance().addAudio(App.getInstance(), offer.audioId);
                LifecycleNotifier.getInstance().notifyStop();
            } else {
                SessionNotifier.getInstance().notifyShowDiamonds();
            }
            dismiss();
        });

        findViewById(R.id.cancel).setOnClickListener(view -> {
            dismiss();
        });
    }
}
