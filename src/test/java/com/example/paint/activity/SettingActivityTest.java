/*
 * Robolectric tests check that choices made in SettingActivity outlive a destroy and rebuild of
 * that screen, and that they reach the painting screen. They also check that the contact and rate
 * buttons start the mail intent and the rate dialog. paintingScreen builds a PaintActivity, makes
 * it vibrate and reads the stored background preference. It folds the result into one string, so
 * each assertion checks background, hide flag and vibration together.
 */
package com.example.paint.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Vibrator;

import app.adapter.list.LabelAdapter;
import app.dialog.RateDialog;
import app.paint.color.util.BackgroundResolver;
import app.util.PrefUtil;

import com.example.paint.App;
import com.example.paint.R;
import com.norvomex.regionpixelsource.PixelLabel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** What the painting screen reads: the background as ColoringActivity resolves it, the palette's hide flag, a vibration. */
    public static String paintingScreen() {
        // The device is made to report OpenGL ES 2.0 (major version in the upper 16 bits of
        // reqGlEsVersion) before PaintActivity is created.
        Context context = App.getInstance();
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.VIBRATE); // a normal permission: granted at install
        PaintActivity painting = Robolectric.buildActivity(PaintActivity.class).create().get();
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Any earlier vibration is cancelled so that isVibrating below reflects only
        // painting.vibrate(), which the expected strings show follows the vibration setting.
        vibrator.cancel();
        painting.vibrate();
        // The default 2 applies when nothing is stored. The assertions map area1 to
        // paint_bg_square_2, area2 to paint_bg_square_1 and area3 to paint_bg_square_0.
        int background = BackgroundResolver.resolve(false, PrefUtil.getInt(painting, "_tag_paint_area_bg_", 2));
        // A LabelAdapter over no labels is built only to read hideFinished, which the assertions
        // expect to track the hide-finished setting.
        return context.getResources().getResourceEntryName(background) + " hide=" + new LabelAdapter(new PixelLabel[0]).hideFinished
                + " vibrate=" + shadowOf(vibrator).isVibrating();
    }

    @Test
    public void eachSettingSurvivesARestartAndReachesThePaintingScreen() {
        // setup() runs create, start and resume, so the views show the stored or default state:
        // area1 and vibration on, hide-finished off.
        ActivityController<SettingActivity> first = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = first.get();
        assertTrue(settings.area1View.isSelected() && settings.vibrationView.isSelected() && !settings.hideFinishedColorView.isSelected());
        assertEquals("paint_bg_square_2 hide=false vibrate=true", paintingScreen());
        settings.area3View.performClick();
        settings.vibrationView.performClick();
        settings.hideFinishedColorView.performClick();
        // The first instance is torn down so the second can only see what was persisted, not
        // in-memory view state.
        first.pause().stop().destroy();

        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(settings.area3View.isSelected() && !settings.area2View.isSelected() && !settings.area1View.isSelected());
        assertFalse(settings.vibrationView.isSelected());
        assertTrue(settings.hideFinishedColorView.isSelected());
        assertEquals("paint_bg_square_0 hide=true vibrate=false", paintingScreen());
        // A change made on the live screen reaches the painting screen without a restart.
        settings.area2View.performClick();
        assertEquals("paint_bg_square_1 hide=true vibrate=false", paintingScreen());
    }

    @Test
    public void contactOpensTheMailAndRateTheRateDialog() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.contact).performClick();
        // getNextStartedActivity consumes the intent, so the later call at the rate step sees only
        // the market intent.
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(settings.getString(R.string.connectUs), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        settings.findViewById(R.id.rate).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog && ShadowDialog.getLatestDialog().isShowing());
        // The dialog's positive button starts a market URI for this package.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        assertEquals("market://details?id=" + settings.getPackageName(), shadowOf(settings).getNextStartedActivity().getDataString());
    }
}
