package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.model.AudioItem;
import app.storage.ColoringDatabase;
import app.util.ActionTracker;

import com.example.paint.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioDiamondDialogTest {
    private static void buy(Activity host, AudioItem track) {
        AudioDiamondDialog dialog = new AudioDiamondDialog(host).setOffer(track);
        dialog.show();
        dialog.findViewById(R.id.diamond).performClick();
    }

    @Test
    public void spendingMoreThanTheBalanceIsRefusedAndTheCounterFollows() {
        ColoringDatabase.instance = null; // its handle is process-wide: open this test's database
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        View counter = host.getLayoutInflater().inflate(R.layout.diamond_view, null);
        host.setContentView(counter);
        TextView number = counter.findViewById(R.id.diamond);
        ActionTracker.track(10);
        assertEquals("10", number.getText().toString());

        AudioItem track = new AudioItem();
        track.audioId = "t1";
        track.diamondNum = 30;
        buy(host, track);
        assertEquals(10, ActionTracker.getBalance());
        assertFalse(ColoringDatabase.getInstance().hasAudio(host, "t1"));

        track.diamondNum = 10;
        buy(host, track);
        assertEquals(0, ActionTracker.getBalance());
        assertEquals("0", number.getText().toString());
        assertTrue(ColoringDatabase.getInstance().hasAudio(host, "t1"));
    }
}
