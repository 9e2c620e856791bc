/*
 * Drives PaintActivity on pictures served by ServerRule, with native graphics and the RgbaBitmap
 * shadow so pixels can be read back. open builds the activity from an Entry pointing at the
 * server's files, then waits for the palette and pixel helper. select, regions and tap work in the
 * helper's region coordinates, which are in thousandths of the picture, and map them to view
 * pixels. complete fills every region to reach the end panel; the save, share and wallpaper tests
 * start from there with storage granted or refused. tearDown destroys the activity each test left,
 * and the last test drives ResourceLoader directly against failing URLs.
 */
package com.example.paint.activity;

import static dataserver.ServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import com.example.paint.App;
import com.example.paint.R;
import com.example.paint.bean.Entry;
import com.norvomex.regionpixelsource.LabelController;
import com.norvomex.regionpixelsource.LabelTextView;
import com.norvomex.regionpixelsource.PixelLabel;
import com.norvomex.regionpixelsource.PixelNumber;
import com.norvomex.regionpixelsource.RegionPixelHelper;
import com.norvomex.regionpixelsource.RgbaBitmap;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.FileImageInputStream;

import app.adapter.list.LabelAdapter;
import app.cache.FileCache;
import app.dialog.ProgressDialog;
import app.download.LoadCallback;
import app.download.ResourceLoader;
import app.permission.dispatch.BridgeActivity;
import app.profit.achievement.AchievementRegistry;
import app.storage.ColoringDatabase;
import app.task.BaseTask;
import app.task.TaskManager;
import app.task.TaskType;
import app.util.ActionTracker;
import app.util.RewardManager;
import dataserver.ServerRule;

/** The painting screen on the data server's sample pictures: houses (square, labels 1..5) and nights (9:16). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = RgbaBitmap.class)
public class PaintActivityTest {
    /**
     * Granted by the tests that write to the album or to external storage.
     */
    public static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    @Rule
    public final ServerRule serverRule = new ServerRule();
    public ActivityController<PaintActivity> controller;

    @Before
    public void setUp() {
        // The GL version is set before any activity is built; VIBRATE is granted for the vibration
        // on completion.
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) App.getInstance().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.VIBRATE);
    }

    @After
    public void tearDown() {
        // Tests that destroyed their activity themselves set controller to null, so it is not
        // destroyed twice.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void opensThePictureWithItsPalette() {
        PaintActivity activity = open("houses-01");
        // label=count/total for five labels; count falls as regions are filled, so filling one
        // label-3 region turns 3=4/4 into 3=3/4.
        assertEquals("{1=1/1, 2=2/2, 3=4/4, 4=2/2, 5=2/2}", palette(activity));
        assertEquals(5, activity.recyclerView.getAdapter().getItemCount());
        PixelLabel first = activity.colorAdapter.labels[0];
        // Packs the first label's channels as 0xRRGGBB to compare with one literal.
        assertEquals(0xE53935, first.red << 16 | first.green << 8 | first.blue);
        LabelTextView labelView = activity.pixelHelper.labelController.labelTextView;
        PixelNumber[] numbers = activity.pixelHelper.getStatusOfPixelNumber(activity.pixelHelper.nativeInstance);
        numbers[0].level++;
        // Raising the first region's level and feeding the numbers back must scale its font size
        // by fontFactor for each level.
        labelView.setPixelDatas(numbers, labelView.gpuImageRegionFilter, labelView.width, labelView.height);
        assertEquals(numbers[0].level * LabelController.fontFactor, labelView.fontDatas.get(0), 0f);
    }

    @Test
    public void withoutAPictureTheScreenCloses() {
        controller = Robolectric.buildActivity(PaintActivity.class).setup();
        // No data extra: setup alone finishes the screen.
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void fillsOnlyRegionsOfTheSelectedColour() {
        PaintActivity activity = open("houses-01");
        select(activity, 3);
        PixelNumber other = regions(activity, 2).get(0);
        PixelNumber mine = regions(activity, 3).get(0);
        tap(activity, other);
        // A region of label 2, tapped while label 3 is selected, stays white.
        assertEquals(0xFFFFFFFF, pixel(activity.pixelHelper.getCurrentBitmap(), other));
        tap(activity, mine);
        // Its own region takes the colour, and label 3's count drops from 4 to 3.
        assertEquals(0xFF1E88E5, pixel(activity.pixelHelper.getCurrentBitmap(), mine));
        assertEquals("{1=1/1, 2=2/2, 3=3/4, 4=2/2, 5=2/2}", palette(activity));
    }

    @Test
    public void reopeningRestoresTheProgress() {
        PaintActivity activity = open("houses-01");
        select(activity, 3);
        PixelNumber mine = regions(activity, 3).get(0);
        tap(activity, mine);
        controller.pause().stop();
        Entry entry = activity.entry;
        // pause and stop start the save, and pictureUrl is set by background work, so it is polled
        // before the file is read.
        waitFor(() -> entry.pictureUrl != null);
        // Status 1 after one filled region; fillingEveryRegionEndsThePicture reaches 2 on
        // completion.
        assertEquals(1, ColoringDatabase.getInstance().getStatus(App.getInstance(), "houses-01"));
        assertEquals(0xFF1E88E5, pixel(BitmapFactory.decodeFile(entry.pictureUrl), mine));
        controller.destroy();

        activity = open("houses-01");
        assertEquals("{1=1/1, 2=2/2, 3=3/4, 4=2/2, 5=2/2}", palette(activity));
        assertEquals(0xFF1E88E5, pixel(activity.pixelHelper.getCurrentBitmap(), mine));
    }

    @Test
    public void closingDuringTheReplayEndsItBeforeTheHelperGoes() {
        PaintActivity activity = open("houses-01");
        select(activity, 3);
        tap(activity, regions(activity, 3).get(0));
        RegionPixelHelper helper = activity.pixelHelper;
        helper.viewRePaint(activity.gpuImageView, null);
        // Waits until the replay has changed the filter's current label to 0 before the screen is
        // destroyed, so the destroy happens mid-replay.
        waitFor(() -> helper.gpuFilter.getCurrent() == 0);
        controller.pause().stop().destroy();
        controller = null;
        assertFalse(helper.isRunning);
    }

    @Test
    public void fillingEveryRegionEndsThePicture() {
        PaintActivity activity = complete("houses-01");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnSave).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnWallpaper).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.endGif).getVisibility());
        assertTrue(RewardManager.isClaimed());
        // One completion: the reward is claimed, 10 diamonds, one coloured picture, progress [1,
        // 5] for CanNotStop and Relax, and a 100 ms vibration.
        assertEquals(10, ActionTracker.getBalance());
        assertEquals(1, AchievementRegistry.getColoredPictureCount());
        assertEquals("[1, 5]", progress(TaskType.CanNotStop, TaskType.Relax));
        assertEquals(100, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        activity.findViewById(R.id.btnMoive).performClick();
        assertTrue(activity.pixelHelper.isRunning);
        // Waits for the replay to stop so the continue click does not race it.
        waitFor(() -> !activity.pixelHelper.isRunning);
        activity.findViewById(R.id.btnContinue).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop();
        // The completion status is written in the background after stop, so the entry is polled
        // before the database is checked.
        waitFor(() -> activity.entry.status == 2);
        assertEquals(2, ColoringDatabase.getInstance().getStatus(App.getInstance(), "houses-01"));
    }

    @Test
    public void savesThePictureWithTheWatermark() {
        shadowOf(App.getInstance()).grantPermissions(STORAGE);
        PaintActivity activity = complete("houses-01");
        activity.findViewById(R.id.btnSave).performClick();
        // The picture choice writes houses-01.jpg to DCIM/Camera; the toast is read without
        // waiting, so that step finishes synchronously.
        activity.findViewById(R.id.savePicture).performClick();
        assertEquals(activity.getString(R.string.saveSuccessed), ShadowToast.getTextOfLatestToast());
        assertTrue(marked(activity, BitmapFactory.decodeFile(album("houses-01.jpg").getPath())));
        List<Intent> broadcasts = shadowOf(App.getInstance()).getBroadcastIntents();
        // The last broadcast must ask the media scanner to index the new file.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(album("houses-01.jpg")), scan.getData());
    }

    @Test
    public void savingWithoutStorageSaysItFailed() {
        PaintActivity activity = complete("houses-01");
        activity.findViewById(R.id.btnSave).performClick();
        activity.findViewById(R.id.savePicture).performClick();
        BridgeActivity asking = Robolectric.buildActivity(BridgeActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(asking).getLastRequestedPermission();
        // Without granted storage the request goes through BridgeActivity; answering -1
        // (PERMISSION_DENIED) for both permissions makes the save report failure.
        asking.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1});
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.saveFailed), ShadowToast.getTextOfLatestToast());
        assertFalse(album("houses-01.jpg").exists());
    }

    @Test
    public void savesTheReplayAsAnAnimatedGif() throws Exception {
        shadowOf(App.getInstance()).grantPermissions(STORAGE);
        PaintActivity activity = complete("houses-01");
        File camera = album("houses-01.gif").getParentFile();
        camera.getParentFile().mkdirs();
        // A plain file takes the Camera directory's place, so the GIF cannot be written; the first
        // attempt must fail and leave no progress dialog or saved flag.
        assertTrue(camera.createNewFile());
        activity.findViewById(R.id.btnSave).performClick();
        activity.findViewById(R.id.saveVideo).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.saveFailed), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing() || activity.gifSaved);

        // With that file gone, the second attempt shows a ProgressDialog until gifSaved turns
        // true.
        assertTrue(camera.delete());
        activity.findViewById(R.id.btnSave).performClick();
        activity.findViewById(R.id.saveVideo).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        waitFor(() -> activity.gifSaved);
        assertFalse(progress.isShowing());
        ImageReader gif = ImageIO.getImageReadersByFormatName("gif").next();
        gif.setInput(new FileImageInputStream(album("houses-01.gif")));
        // Decodes the written file with javax.imageio: it must have more than one frame and a
        // first frame 512 pixels wide.
        assertTrue(gif.getNumImages(true) > 1);
        assertEquals(512, gif.getWidth(0));
    }

    @Test
    public void sharesThePictureWithoutTheRemovedWatermark() {
        shadowOf(App.getInstance()).grantPermissions(STORAGE);
        PaintActivity activity = complete("houses-01");
        View badge = activity.findViewById(R.id.waterMark);
        // Both heights must be non-zero, or the touch point computed below could miss the
        // watermark.
        assertTrue(activity.findViewById(R.id.viewRoot).getHeight() > 0 && activity.gpuImageView.getHeight() > 0);
        int[] at = new int[2];
        badge.getLocationInWindow(at);
        // Taps the watermark's centre in window coordinates through the decor view, so the touch
        // arrives by normal dispatch.
        touch(activity.getWindow().getDecorView(), at[0] + badge.getWidth() / 2f, at[1] + badge.getHeight() / 2f);
        idle(0);
        assertEquals(View.GONE, badge.getVisibility());
        activity.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Share writes .paintArt.jpg at the root of external storage; with the watermark hidden,
        // that file must not be marked.
        File shared = new File(Environment.getExternalStorageDirectory(), ".paintArt.jpg");
        assertFalse(marked(activity, BitmapFactory.decodeFile(shared.getPath())));
    }

    @Test
    public void setsAWallpaperPictureAsWallpaper() {
        shadowOf(App.getInstance()).grantPermissions(STORAGE);
        PaintActivity activity = complete("nights-01");
        // nights-01, whose entry has a target file, shows the wallpaper button, unlike houses-01.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnWallpaper).getVisibility());
        activity.findViewById(R.id.btnWallpaper).performClick();
        assertEquals(activity.getString(R.string.setWallpaperSuccess), ShadowToast.getTextOfLatestToast());
        assertTrue(album("nights-01.jpg").exists());
        // Setting the wallpaper also saves the JPEG to the album and gives the system wallpaper a
        // bitmap.
        assertNotNull(shadowOf(WallpaperManager.getInstance(App.getInstance())).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void hintSpendsOneDiamond() {
        PaintActivity activity = open("houses-01");
        float scale = activity.pixelHelper.gpuFilter.scaleValues[0];
        View tip = activity.findViewById(R.id.layoutTip);
        tip.performClick();
        // With no diamonds the tip leaves the scale unchanged.
        assertEquals(scale, activity.pixelHelper.gpuFilter.scaleValues[0], 0f);
        ActionTracker.track(1);
        tip.performClick();
        assertEquals(0, ActionTracker.getBalance());
        // One tracked diamond is spent, and scaleValues[0] drops, as it does when a pinch zooms
        // in.
        assertTrue(activity.pixelHelper.gpuFilter.scaleValues[0] < scale);
    }

    @Test
    public void hintCentresTheRegionInThePictureArea() {
        PaintActivity activity = open("nights-01");
        ActionTracker.track(1);
        activity.findViewById(R.id.layoutTip).performClick();
        float[] centre = activity.pixelHelper.getLabelCenter(activity.pixelHelper.nativeInstance);
        float[] at = activity.pixelHelper.gpuFilter.toImagePoint(centre[0], centre[1]);
        int[] view = new int[2];
        int[] area = new int[2];
        activity.gpuImageView.getLocationInWindow(view);
        View pictureArea = activity.findViewById(R.id.viewRoot);
        pictureArea.getLocationInWindow(area);
        // Maps the hinted label's centre to a fraction of the view and then to window pixels; its
        // y must land within 20 px of the picture area's vertical middle.
        assertEquals(area[1] + pictureArea.getHeight() / 2f, view[1] + at[1] * activity.pixelHelper.viewHeight, 20f);
    }

    @Test
    public void aPinchZoomsInADragPansAndBackCloses() {
        PaintActivity activity = open("houses-01");
        select(activity, 1);
        // Copied because the arrays are read again after the gesture.
        float[] scale = activity.pixelHelper.gpuFilter.scaleValues.clone();
        float x = activity.gpuImageView.getWidth() / 2f;
        float y = activity.gpuImageView.getHeight() / 2f;
        View view = activity.gpuImageView;
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, x, y, 0, 1));
        // The first down starts work in the helper, and the gesture continues once hasProcess
        // clears.
        waitFor(() -> !activity.pixelHelper.hasProcess);
        // Ten steps widen the gap from 20 to 200 px: the first is finger 1's POINTER_DOWN, with
        // pointer index 1 shifted into the action, and the rest are MOVEs.
        for (int gap = 20; gap <= 200; gap += 20) {
            view.dispatchTouchEvent(fingers(gap == 20 ? MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT
                    : MotionEvent.ACTION_MOVE, x, y, gap, 2));
        }
        // Finger 1 lifts first, then finger 0 ends the gesture with ACTION_UP.
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y, 200, 2));
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_UP, x, y, 200, 1));
        assertTrue(activity.pixelHelper.gpuFilter.scaleValues[0] < scale[0]);

        float[] offset = activity.pixelHelper.gpuFilter.offset.clone();
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, x, y, 0, 1));
        waitFor(() -> !activity.pixelHelper.hasProcess);
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, x + 40, y + 40, 0, 1));
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_UP, x + 40, y + 40, 0, 1));
        // Dragging by +40, +40 px must lower both offset components.
        assertTrue(activity.pixelHelper.gpuFilter.offset[0] < offset[0] && activity.pixelHelper.gpuFilter.offset[1] < offset[1]);

        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPictureWhoseFilesFailToDownloadCloses() {
        Intent intent = new Intent(App.getInstance(), PaintActivity.class).putExtra("data", entry("missing-01"));
        controller = Robolectric.buildActivity(PaintActivity.class, intent).setup();
        // The download of missing-01's files fails, and the screen finishes by itself; it is
        // polled because the failure arrives asynchronously.
        waitFor(() -> controller.get().isFinishing());
    }

    @Test
    public void aFailedDownloadLeavesNoFileInTheCache() {
        serverRule.server.server.createContext("/cut", exchange -> {
            // Declares a 100-byte body, writes 10 bytes and closes, so the download breaks partway
            // through the body.
            exchange.sendResponseHeaders(200, 100);
            exchange.getResponseBody().write(new byte[10]);
            exchange.close();
        });
        String base = serverRule.server.baseUrl();
        // Three failing sources: a missing server file, the truncated /cut response and a missing
        // asset path.
        String[] urls = {base + "/files/missing-01/pdf", base + "/cut", "file:///android_asset/data/missing"};
        // The callbacks may run on loader threads while the test thread polls the size.
        List<String> results = new CopyOnWriteArrayList<>();
        LoadCallback callback = new LoadCallback() {
            public void onSuccess(String result) {
                results.add("success");
            }

            public void onFailure() {
                results.add("failure");
            }

            public void onError() {
                results.add("error");
            }
        };
        for (String url : urls) {
            ResourceLoader.loadResource(url, callback);
        }
        waitFor(() -> results.size() == urls.length);
        assertFalse(results.contains("success"));
        for (String url : urls) {
            // Each URL must report once and never as success, and no file may remain at its cache
            // path.
            assertFalse(url, new File(FileCache.getCachePath(url, false)).exists());
        }
    }

    public Entry entry(String id) {
        // The files sit under /files/<id>/ on the server: pdf, plan, center and region.png, plus
        // target.png for ids starting with nights.
        String files = serverRule.server.baseUrl() + "/files/" + id + "/";
        Entry entry = new Entry();
        entry.id = id;
        entry.pdf = files + "pdf";
        entry.plan = files + "plan";
        entry.center = files + "center";
        entry.region = files + "region.png";
        if (id.startsWith("nights")) {
            entry.target = files + "target.png";
        }
        return entry;
    }

    public PaintActivity open(String id) {
        Intent intent = new Intent(App.getInstance(), PaintActivity.class).putExtra("data", entry(id));
        controller = Robolectric.buildActivity(PaintActivity.class, intent).setup();
        PaintActivity activity = controller.get();
        waitFor(() -> activity.colorAdapter != null && activity.pixelHelper != null
                && activity.pixelHelper.labelController != null);
        // After the palette adapter, pixel helper and label controller exist, 600 ms of looper
        // time lets layout and queued updates finish.
        idle(600);
        return activity;
    }

    /** Opens the picture, fills every region and waits for the end panel's replay to end. */
    public PaintActivity complete(String id) {
        PaintActivity activity = open(id);
        // Labels run from 1 to the palette's length, and each is selected before its regions are
        // tapped.
        for (int label = 1; label <= activity.colorAdapter.labels.length; label++) {
            select(activity, label);
            for (PixelNumber region : regions(activity, label)) {
                tap(activity, region);
            }
        }
        idle(2000);
        View save = activity.findViewById(R.id.btnSave);
        // 2 s of looper time lets the end panel's replay run; the save button's click listener is
        // the sign that the panel is ready.
        waitFor(() -> shadowOf(save).getOnClickListener() != null);
        return activity;
    }

    public static File album(String name) {
        return new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
    }

    /** Whether the saved 1024-pixel picture shows the watermark in its bottom-right corner. */
    public static boolean marked(PaintActivity activity, Bitmap saved) {
        // Reads one pixel near the bottom-right of a 1024-pixel picture, from the current bitmap
        // and from the saved one.
        int plain = activity.pixelHelper.getCurrentBitmap().getPixel(916, 964);
        int shown = saved.getPixel(916, 964);
        int distance = 0;
        // Sums the absolute differences of the bytes at bits 0, 8 and 16, ignoring alpha, so the
        // range is 0..765; for example, white against 0x808080 gives 3 × 127 = 381 > 96.
        for (int shift = 0; shift < 24; shift += 8) {
            distance += Math.abs((plain >> shift & 0xFF) - (shown >> shift & 0xFF));
        }
        return distance > 96;
    }

    public static String progress(TaskType... types) {
        List<Integer> progress = new ArrayList<>();
        for (TaskType type : types) {
            for (BaseTask task : TaskManager.getTasks()) {
                // Results follow the order of the requested types, one entry per matching task, so
                // [1, 5] reads CanNotStop and then Relax.
                if (task.getType() == type) {
                    progress.add(task.getProgress());
                }
            }
        }
        return progress.toString();
    }

    public static String palette(PaintActivity activity) {
        // TreeMap sorts by label, so the string has the same order whatever order the adapter
        // holds.
        TreeMap<Integer, String> counts = new TreeMap<>();
        for (PixelLabel label : activity.colorAdapter.labels) {
            counts.put(label.label, label.count + "/" + label.total);
        }
        return counts.toString();
    }

    public static void select(PaintActivity activity, int label) {
        // Only rows currently laid out as children can be clicked; the assertion fails if the
        // label was not among them or the click did not select it.
        for (int i = 0; i < activity.recyclerView.getChildCount(); i++) {
            LabelAdapter.LabelViewHolder holder = (LabelAdapter.LabelViewHolder)
                    activity.recyclerView.getChildViewHolder(activity.recyclerView.getChildAt(i));
            if (holder.labelValue == label) {
                holder.root.performClick();
            }
        }
        assertEquals(label, activity.pixelHelper.gpuFilter.getCurrent());
    }

    public static List<PixelNumber> regions(PaintActivity activity, int label) {
        List<PixelNumber> regions = new ArrayList<>();
        for (PixelNumber number : activity.pixelHelper.getStatusOfPixelNumber(activity.pixelHelper.nativeInstance)) {
            if (number.pixelLabel == label) {
                regions.add(number);
            }
        }
        return regions;
    }

    public static void tap(PaintActivity activity, PixelNumber region) {
        // cx and cy are in thousandths of the picture; toImagePoint returns a fraction of the
        // view, which is scaled by the view's size to pixels.
        float[] at = activity.pixelHelper.gpuFilter.toImagePoint(region.cx / 1000f, region.cy / 1000f);
        touch(activity.gpuImageView, at[0] * activity.pixelHelper.viewWidth, at[1] * activity.pixelHelper.viewHeight);
        // Waiting for the helper, then 50 ms of looper time, keeps consecutive taps from
        // overlapping.
        waitFor(() -> !activity.pixelHelper.hasProcess);
        idle(50);
    }

    /** Fingers 0 and 1 on a horizontal line, gap apart, centred on (x, y); count 1 gives finger 0 alone. */
    public static MotionEvent fingers(int action, float x, float y, float gap, int count) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            // Finger 0 sits gap/2 left of x and finger 1 gap/2 right: gap 200 at x 360 gives 260
            // and 460.
            at[i].x = x + (i == 0 ? -gap : gap) / 2;
            at[i].y = y;
        }
        long now = SystemClock.uptimeMillis();
        // Both timestamps are now; metaState and buttonState are 0, x and y precision 1, and
        // device id, edge flags, source and flags 0.
        return MotionEvent.obtain(now, now, action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    public static void touch(View view, float x, float y) {
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, x, y, 0, 1));
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_UP, x, y, 0, 1));
    }

    public static int pixel(Bitmap bitmap, PixelNumber region) {
        // Integer arithmetic maps thousandths to pixels: cx 500 on a 1024-wide bitmap reads column
        // 512.
        return bitmap.getPixel(region.cx * bitmap.getWidth() / 1000, region.cy * bitmap.getHeight() / 1000);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
