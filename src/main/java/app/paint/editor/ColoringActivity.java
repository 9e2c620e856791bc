/*
 * Runs a coloring screen for one Entry: loadPuzzle reads the entry's cached files into a
 * RegionPixelHelper that draws on the GPUImageView, and when parsing ends the returned labels fill
 * a horizontal palette RecyclerView. Fills reported by the helper reach onTouchFill on the UI
 * thread, which writes progress back to the cache, updates the palette and calls the subclass hook
 * onSessionEnd when every color is done. touchState is the shared progress flag: palette state
 * changes and fills set it, and autoSave, run from onStop, skips while it is -1 and otherwise
 * stores the current bitmap and state on the entry. Export actions (album, GIF, share, wallpaper)
 * each check storage permissions first, and the flags savedToAlbum and gifSaved keep a second
 * request from writing again.
 */
package app.paint.editor;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.list.LabelAdapter;
import app.base.BaseActivity;
import app.cache.FileCache;
import app.dialog.ProgressDialog;
import app.observer.EntryNotifier;
import app.observer.UpdateNotifier;
import app.profit.achievement.AchievementRegistry;
import app.task.TaskManager;
import app.task.TaskType;
import app.storage.ColoringDatabase;
import app.util.ActionTracker;
import app.paint.color.util.BackgroundResolver;
import app.util.GalleryHelper;
import app.paint.color.util.GifFileUtil;
import app.util.ImageUtil;
import app.util.MainThread;
import app.util.PrefUtil;
import app.paint.color.util.wallpaper.WallpaperUtil;

import app.permission.Permissions;

import com.example.paint.App;
import com.example.paint.bean.Entry;
import com.example.paint.R;
import com.norvomex.regionpixelsource.PixelLabel;
import com.norvomex.regionpixelsource.PixelListener;
import com.norvomex.regionpixelsource.RegionPixelHelper;
import com.norvomex.utils.FileUtil;
import com.norvomex.utils.GifMaker;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

import java.io.File;
import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public abstract class ColoringActivity extends BaseActivity {
    public FrameLayout viewRoot;
    public LinearLayout bottomBar;
    public GPUImageView gpuImageView;
    public RecyclerView recyclerView;
    /**
     * Set by loadPuzzle from the region bitmap's shape and passed to the helper; it also picks the
     * square or non-square background.
     */
    public boolean isNonSquare = false;
    /**
     * Once true, saveAnimation only shows the success toast instead of building the GIF again.
     */
    public boolean gifSaved = false;
    /**
     * Shared by saveImage and setWallpaper, so whichever writes to the gallery first decides the
     * stored file, watermarked or not.
     */
    public boolean savedToAlbum = false;
    /**
     * Chooses the watermarked bitmap in shareImage and saveImage; setWallpaper always saves the
     * plain bitmap.
     */
    public boolean useWatermark = true;
    public Entry entry;
    /**
     * Volatile because the GIF thread reads it while the main thread may clear it in
     * releasePixelHelper.
     */
    public volatile RegionPixelHelper pixelHelper = null;
    public LabelAdapter colorAdapter = null;

    public RecyclerView.SmoothScroller scrollHelper = null;
    public LinearLayoutManager layoutManager = null;
    
    public boolean firstSelection = true;
    public Runnable pendingRunnable = null;
    public Handler handler = new Handler();
    /**
     * -1 means nothing to save, 1 means colored in progress, 2 means finished; autoSave copies it
     * into entry.status.
     */
    public int touchState = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // recyclerView must already be assigned here, since initRecycler calls setLayoutManager on
        // it and would throw otherwise.
        initRecycler();
    }

    @Override
    public void onDestroy() {
        // Drops the delayed first selection so it cannot run after the screen is torn down.
        handler.removeCallbacks(pendingRunnable);
        // onStop, and so autoSave, has already run by now, so the helper is released only after
        // its bitmap was captured.
        releasePixelHelper();
        recyclerView.setAdapter(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Local copy, because releasePixelHelper sets the field to null.
        GPUImageView gpuImageView = this.gpuImageView;
        if (gpuImageView != null) {
            gpuImageView.requestRender();
        }
    }

    /**
     * Clears both references, so onResume skips rendering and a later loadPuzzle builds a new
     * helper, since it only runs while pixelHelper is null.
     */
    public void releasePixelHelper() {
        RegionPixelHelper.destroyRegionPixelHelper();
        pixelHelper = null;
        gpuImageView = null;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saves progress whenever the screen stops; autoSave returns early with no helper, no
        // bitmap, or touchState -1.
        autoSave();
    }

    /**
     * 隐藏底部的虚拟按键
     */
    public void hideNavigationBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            final View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final View decor = getWindow().getDecorView();
            // Immersive sticky lets a swipe show the bars briefly, after which they hide again
            // without app code.
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    public void setupSystemUiListener() {
        View decorView = getWindow().getDecorView();
        // Reapplies full-screen flags on every visibility change, so bars the system brings back
        // are hidden again.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                int uiVisibility = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT 
                        ? (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION /** hide nav bar */
                                | View.SYSTEM_UI_FLAG_FULLSCREEN /** hide status bar */
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
                        : (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LOW_PROFILE);
                getWindow().getDecorView().setSystemUiVisibility(uiVisibility);
            }
        });
    }

    public final void initRecycler() {
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Reused by the palette listener for every selection; SNAP_TO_START scrolls the chosen
        // color to the left edge of the list.
        scrollHelper = new LinearSmoothScroller(this) {
            @Override
            public int getHorizontalSnapPreference() {
                return SNAP_TO_START;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
    }
    
    /**
     * Runs only while no helper exists and an entry is set, so repeated calls do nothing. Three
     * cached files are read as bytes and the region file is decoded as a bitmap; the target bitmap
     * is optional and picks which helper overload is used.
     */
    public void loadPuzzle() {
        if (pixelHelper == null && entry != null) {
            byte[] displayInfo, areaText, pdf;
            Bitmap areaBitmap, target = null;
            String infoFile, areaTextFile, pdfFile, areaBitmapFile, targetFile = null;
            infoFile = FileCache.getCachePath(entry.center, false);
            areaTextFile = FileCache.getCachePath(entry.plan, false);
            pdfFile = FileCache.getCachePath(entry.pdf, false);
            areaBitmapFile = FileCache.getCachePath(entry.region, false);
            // An empty target name leaves targetFile null, so no target bitmap is decoded.
            if (!entry.target.isEmpty()) {
                targetFile = FileCache.getCachePath(entry.target, false);
            }
            try {
                displayInfo = FileUtil.getContentFromFile(infoFile);
                areaText = FileUtil.getContentFromFile(areaTextFile);
                pdf = FileUtil.getContentFromFile(pdfFile);
                // decodeFile returns null for a missing or unreadable file, and the getHeight call
                // below then throws NullPointerException, handled in the outer catch.
                areaBitmap = BitmapFactory.decodeFile(areaBitmapFile);
                if (null != targetFile) {
                    // If this decode fails, target stays null and the overload without a target is
                    // used.
                    target = BitmapFactory.decodeFile(targetFile);
                }
                // Example: a 1024x1024 region gives the square background and isNonSquare false,
                // while 1024x768 gives the non-square one and true. The background index comes
                // from the "_tag_paint_area_bg_" preference, default 2.
                if (areaBitmap.getHeight() == areaBitmap.getWidth()) {
                    gpuImageView.setImage(BitmapFactory.decodeResource(getResources(),
                            BackgroundResolver.resolve(false, PrefUtil.getInt(this,
                                    "_tag_paint_area_bg_", 2))));
                    isNonSquare = false;
                } else {
                    gpuImageView.setImage(BitmapFactory.decodeResource(getResources(),
                            BackgroundResolver.resolve(true, PrefUtil.getInt(this,
                                    "_tag_paint_area_bg_", 2))));
                    isNonSquare = true;
                }
                try {
                    if (null != target) {
                        pixelHelper = RegionPixelHelper.getRegionPixelHelper(displayInfo, areaText,
                                pdf, areaBitmap, target, new PixelListener() {
                                    @Override
                                    public void onParseEnd(PixelLabel[] colors) {
                                        // Posted to the main thread because the handler touches
                                        // views; pixelHelper is checked again since it may be
                                        // released before the post runs.
                                        MainThread.get().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                FrameLayout root = findViewById(R.id.viewRoot);
                                                if (pixelHelper != null) {
                                                    pixelHelper.setGpuImageView(gpuImageView);
                                                    pixelHelper.adjustSizeOfGPUImageView(root);
                                                }
                                                initPalette(colors);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onTouchNoSelected(final int id) {
                                    }

                                    @Override
                                    public void onTouchEnd(final boolean bFillFinished,
                                            final int id) {
                                        // Fill results go through runOnUiThread so onTouchFill can
                                        // update the palette adapter.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                onTouchFill(bFillFinished, id);
                                            }
                                        });
                                    }
                                }, isNonSquare);
                    } else {
                        pixelHelper = RegionPixelHelper.getRegionPixelHelper(displayInfo, areaText,
                                pdf, areaBitmap, new PixelListener() {
                                    @Override
                                    public void onParseEnd(PixelLabel[] colors) {
                                        MainThread.get().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                FrameLayout root = findViewById(R.id.viewRoot);
                                                if (pixelHelper != null) {
                                                    pixelHelper.setGpuImageView(gpuImageView);
                                                    pixelHelper.adjustSizeOfGPUImageView(root);
                                                }
                                                initPalette(colors);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onTouchNoSelected(final int id) {
                                    }

                                    @Override
                                    public void onTouchEnd(final boolean bFillFinished,
                                            final int id) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                onTouchFill(bFillFinished, id);
                                            }
                                        });
                                    }
                                }, isNonSquare);
                    }
                    // Applied after either branch, so both helper variants get multi-touch and the
                    // watermark flag.
                    pixelHelper.bMultipleTouchEnabled = true;
                    pixelHelper.setIsSetWaterMark(true);
                } catch (RuntimeException e) {
                    finish();
                }
            } catch (Exception e) {
                // Only failures outside the inner try reach this catch, such as a file read error
                // or a null region bitmap.
                e.printStackTrace();
                // a missing bitmap means the cached files are broken
                if (e instanceof NullPointerException) {
                    deleteCachedFiles();
                }
                finish();
            }
        }
    }
    
    public void hideBottomBar() {
        if (bottomBar != null) {
            bottomBar.setVisibility(View.GONE);
        }
    }

    public void showBottomBar() {
        if (bottomBar != null) {
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * False until initPalette has built the adapter.
     */
    public boolean allColorsFinished() {
        if (colorAdapter == null) {
            return false;
        }
        return colorAdapter.allFinished();
    }

    /**
     * Returns at once unless a helper, saved progress and a current bitmap all exist. The PNG is
     * written on an IO thread and the entry is updated on the main thread; touchState is read when
     * the result arrives, not when the save started.
     */
    public void autoSave() {
        if (null == pixelHelper) {
            return;
        }
        if (touchState == -1) {
            return;
        }
        final Bitmap bitmap = pixelHelper.getCurrentBitmap();
        if (bitmap == null) {
            return;
        }
        io.reactivex.rxjava3.core.Observable.just(bitmap)
                .map(new Function<Bitmap, String>() {
                    @Override
                    public String apply(Bitmap data) throws Throwable {
                        // The entry fields are updated only after this write returns a path. A
                        // failed write throws, which is swallowed and leaves pictureUrl, its file
                        // and status as they were.
                        String path = getSavePath(entry.id);
                        File f = new File(path);
                        // Rarely true, since each path includes the current time, but it makes
                        // sure saveBitmap writes a fresh file.
                        if (f.exists() == true) {
                            f.delete();
                        }
                        if (!ImageUtil.saveBitmap(data, path)) {
                            throw new IOException("cannot write " + path);
                        }
                        return path;
                    }
                })
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String picturePath) throws Throwable {
                        // Every save path carries a fresh timestamp, so the previous picture file
                        // is deleted once the new one is written.
                        if (entry.pictureUrl != null) {
                            new File(entry.pictureUrl).delete();
                        }
                        entry.pictureUrl = picturePath;
                        entry.status = touchState;
                        // Saved and broadcast only after the picture file is in place, so
                        // listeners see a pictureUrl that exists.
                        ColoringDatabase.getInstance().saveOrUpdate(App.getInstance(), entry);
                        EntryNotifier.getInstance().notifyEntrySaved(entry);
                        UpdateNotifier.getInstance().notifyResume();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // do nothing
                    }
                });
    }

    /**
     * An exception in any step skips the remaining deletions; it is printed and not rethrown.
     */
    public final void deleteCachedFiles() {
        try {
            File target = new File(FileCache.getCachePath(entry.target, false));
            target.delete();
            File center = new File(FileCache.getCachePath(entry.center, false));
            center.delete();
            File pdf = new File(FileCache.getCachePath(entry.pdf, false));
            pdf.delete();
            File region = new File(FileCache.getCachePath(entry.region, false));
            region.delete();
            File plan = new File(FileCache.getCachePath(entry.plan, false));
            plan.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Writes to the gallery only if that has not happened yet, then sets the wallpaper from
     * DCIM/Camera/<entry id>.jpg. That path is built here on its own, so it must match where
     * ImageUtil.saveToGallery stores the file. A failed gallery save shows no toast, and a denied
     * permission does nothing.
     */
    public void setWallpaper() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            if (!savedToAlbum) {
                savedToAlbum = ImageUtil.saveToGallery(pixelHelper.getCurrentBitmap(),
                        getApplicationContext(), entry.id);
            }
            if (savedToAlbum) {
                boolean isSuccess = WallpaperUtil.setWallpaper(this,
                        Environment.getExternalStorageDirectory() + File.separator
                        + Environment.DIRECTORY_DCIM + File.separator
                        + "Camera" + File.separator
                        + entry.id + ".jpg", "com.example.app.provider");
                // The string passed with the path is a FileProvider authority handed to
                // WallpaperUtil.
                showToast(isSuccess ? R.string.setWallpaperSuccess : R.string.setWallpaperFail);
            }
        } else {
            Permissions.with(this).getCreator()
                    .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .onGranted(data -> {
                        if (!savedToAlbum) {
                            savedToAlbum = ImageUtil.saveToGallery(pixelHelper.getCurrentBitmap(),
                                    getApplicationContext(), entry.id);
                        }
                        if (savedToAlbum) {
                            boolean isSuccess = WallpaperUtil.setWallpaper(ColoringActivity.this,
                                    Environment.getExternalStorageDirectory() + File.separator
                                    + Environment.DIRECTORY_DCIM + File.separator
                                    + "Camera" + File.separator
                                    + entry.id + ".jpg", "com.example.app.provider");
                            showToast(isSuccess ? R.string.setWallpaperSuccess : R.string.setWallpaperFail);
                        }
                    })
                    .onDenied(data -> {
                    })
                    .start();
        }
    }
    
    /**
     * Shows a progress dialog, then builds the GIF on a new thread; all listener callbacks post
     * their UI work to the main thread.
     */
    public final void saveGif() {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.show();
        // progress shown while the gif is being made
        final int[] progress = {0};
        final GifMaker.OnGifMakerListener listener = new GifMaker.OnGifMakerListener() {
            @Override
            public void onMakeGifSucceed() {
                MainThread.get().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            gifSaved = true;
                            dialog.setProgress(100);
                            dialog.dismiss();
                            showToast(R.string.saveSuccessed);
                            String gifPath = GifFileUtil.getGifPath(entry.id);
                            Uri uri = Uri.fromFile(new File(gifPath));
                            // The media scan broadcast lets gallery apps see the new GIF file.
                            sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
                        } catch (Exception e) {
                        }
                    }
                });
            }

            @Override
            public void updateProgress() {
                MainThread.get().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dialog.setProgress(progress[0]);
                            if (progress[0] <= 90) {
                                progress[0] += 2;
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        if (pixelHelper != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the worker thread because onDestroy may have released the
                    // helper after the thread started.
                    if (pixelHelper != null) {
                        try {
                            pixelHelper.createGif(entry.id, listener);
                        } catch (IllegalStateException e) {
                            MainThread.get().post(() -> {
                                dialog.dismiss();
                                showToast(R.string.saveFailed);
                            });
                        }
                    }
                }
            }).start();
        } else {
            // Without a helper the dialog closes with no message.
            dialog.dismiss();
        }
    }

    
    /**
     * Either missing storage permission triggers a request; on denial the save failure message is
     * reused.
     */
    public void checkAndShare() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Permissions.with(this).getCreator()
                    .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .onGranted(data -> shareImage())
                    .onDenied(data -> showToast(R.string.saveFailed))
                    .start();
        } else {
            shareImage();
        }
        
    }

    /**
     * Writes the bitmap to a hidden .paintArt.jpg at the storage root, overwritten on each share,
     * and hands that path to GalleryHelper.
     */
    public final void shareImage() {
        if (pixelHelper == null) {
            showToast(R.string.shareFailed);
            return;
        }
        String imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".paintArt.jpg";
        boolean result = false;
        Bitmap watermark = null;
        if (useWatermark) {
            watermark = ImageUtil.drawWatermark(pixelHelper.getCurrentBitmap(),
                    BitmapFactory.decodeResource(getResources(), R.drawable.color_watermark));
            // A null watermark bitmap leaves result false, so sharing reports failure.
            if (watermark != null) {
                result = ImageUtil.saveBitmap(watermark, imagePath);
            }
        } else {
            result = ImageUtil.saveBitmap(pixelHelper.getCurrentBitmap(), imagePath);
        }
        if (!result) {
            showToast(R.string.shareFailed);
            return;
        }
        GalleryHelper.share(this, imagePath, entry.id);
        // Recycled only after the share call, which receives the file path, not this bitmap.
        if (watermark != null) {
            watermark.recycle();
        }
    }

    public void closeActivity() {
        finish();
    }

    public void checkPermissionAndSaveGif() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            saveAnimation();
        } else {
            Permissions.with(this).getCreator()
                    .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .onGranted(data -> saveAnimation())
                    .onDenied(data -> showToast(R.string.saveFailed))
                    .start();
        }
    }

    public void checkStorageAndSave() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED){
            saveToAlbum();
        } else {
            Permissions.with(this).getCreator()
                    .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .onGranted(data -> saveToAlbum())
                    .onDenied(data -> showToast(R.string.saveFailed))
                    .start();
        }
    }

    /**
     * Creates DCIM/Camera before any gallery save; once savedToAlbum is true a repeat request only
     * shows success.
     */
    public final void saveToAlbum() {
        String path = Environment.getExternalStorageDirectory() + File.separator
                + Environment.DIRECTORY_DCIM + File.separator
                + "Camera";
        File absDir = new File(path);
        if (!absDir.exists()) {
            absDir.mkdirs();
        }
        if (savedToAlbum) {
            showToast(R.string.saveSuccessed);
        } else {
            saveImage();
        }
    }

    public final void saveAnimation() {
        if (gifSaved) {
            showToast(R.string.saveSuccessed);
        } else {
            saveGif();
        }
    }

    /**
     * Decodes the watermark resource on every call. A successful save also dispatches the
     * Collector task.
     */
    public void saveImage() {
        if (pixelHelper == null) {
            return;
        }
        if (useWatermark) {
            savedToAlbum = ImageUtil.saveToGallery(ImageUtil.drawWatermark(pixelHelper.getCurrentBitmap(), 
                    BitmapFactory.decodeResource(getResources(), R.drawable.color_watermark)),
                    getApplicationContext(), entry.id);
        } else {
            savedToAlbum = ImageUtil.saveToGallery(pixelHelper.getCurrentBitmap(),
                    getApplicationContext(), entry.id);
        }
        showToast(savedToAlbum ? R.string.saveSuccessed : R.string.saveFailed);
        if (savedToAlbum) {
            TaskManager.dispatch(null, TaskType.Collector);
        }
    }

    public void centerOnSelection() {
        // selectedLabel is static on LabelAdapter; zero or less means no color is selected.
        if (LabelAdapter.selectedLabel <= 0) {
            return;
        }
        // When ActionTracker allows action 1, the TimeMoney task is dispatched even if no helper
        // exists to center the view.
        if (ActionTracker.isAllowed(1)) {
            if (pixelHelper != null) {
                pixelHelper.centerOfSelectedLabel();
            }
            TaskManager.dispatch(null, TaskType.TimeMoney);
        }
    }

    public final void vibrate() {
        // The "_tag_shock_" preference, default true, turns vibration off when false.
        if (!PrefUtil.getBoolean(ColoringActivity.this, "_tag_shock_", true)) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.VIBRATE)
                == PackageManager.PERMISSION_GRANTED) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if(vibrator.hasVibrator()) {
                // 100 ms pulse, only on devices with a vibrator.
                vibrator.vibrate(100);
            }
        } else {
            Permissions.with(this).getCreator()
                    .withPermissions(Manifest.permission.VIBRATE)
                    .onGranted(data -> {
                        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        if(vibrator.hasVibrator()) {
                            vibrator.vibrate(100);
                        }
                    })
                    .onDenied(data -> showToast(R.string.saveFailed))
                    .start();
        }
    }

    /**
     * Only finished fills change state. The current helper status is written to the entry's center
     * cache file, the same file loadPuzzle reads as display info, so the next load resumes this
     * progress.
     */
    public final void onTouchFill(boolean bFillFinished, final int label) {
        if (bFillFinished) {
            touchState = 1;
            // Posted, so the status write runs after this method returns and the palette is
            // updated.
            MainThread.get().post(new Runnable() {

                @Override
                public void run() {
                    if (pixelHelper == null) {
                        return;
                    }
                    FileCache.writeFile(entry.center,
                            pixelHelper.getCurrentStatus().getBytes(), false);
                }
            });
            // The palette must be marked before allColorsFinished is checked, or the last color
            // would not count.
            colorAdapter.onLabelPainted(recyclerView, label);
            if (allColorsFinished()) {
                // Set before onSessionEnd, so an autoSave triggered afterwards stores the finished
                // state.
                touchState = 2;
                onSessionEnd();
                AchievementRegistry.notifyColoredPicture();
                TaskManager.dispatch(entry, TaskType.QuiteAddictive, TaskType.CanNotStop,
                        TaskType.Bowl, TaskType.Challenge);
            }
        }
    }

    /**
     * Called each time a fill leaves every color finished.
     */
    public abstract void onSessionEnd();

    /**
     * The entry id and the time in milliseconds are joined with no separator: id "42" at 1234 ms
     * gives <base><grade>/421234_wm.png.
     */
    public String getSavePath(String entryId) {
        return FileCache.getBaseDir() + FileCache.getGradeDir()
                + File.separator + entryId + String.valueOf(System.currentTimeMillis())
                + "_wm.png";
    }
    
    /**
     * firstSelection is true only until the first selection. That selection is applied 500 ms
     * later through pendingRunnable, and every later selection is applied at once.
     */
    public LabelAdapter.LabelListener touchListener = new LabelAdapter.LabelListener() {
        @Override
        public void onSelected(final int id, int position) {
            // Scrolls the chosen color to the start of the list before the selection is applied.
            scrollHelper.setTargetPosition(position);
            layoutManager.startSmoothScroll(scrollHelper);
            // the first selection is applied after a short delay
            if (firstSelection) {
                // Kept in a field so onDestroy can cancel it; it captures only the id of the first
                // selection.
                if (pendingRunnable == null) {
                    pendingRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (pixelHelper != null) {
                                pixelHelper.updateCurrentSelected(id);
                            }
                        }
                    };
                }
                if (handler != null) {
                    handler.postDelayed(pendingRunnable, 500);
                }
                firstSelection = false;
            } else {
                if (pixelHelper != null) {
                    pixelHelper.updateCurrentSelected(id);
                }
            }
        }

        @Override
        public void onAllFinished() {
            // The palette reports that every color is done; vibrate checks the preference and
            // permission itself.
            vibrate();
        }

        @Override
        public void onStateChanged(int position) {
            // Maps adapter states 0, 1 and 2 to touchState -1, 1 and 2; any other value leaves
            // touchState unchanged.
            if (position == 0) {
                touchState = -1;
            } else if (position == 1) {
                touchState = 1;
            } else if (position == 2) {
                touchState = 2;
            }

        }
    };
    
    public final void initPalette(PixelLabel[] colors) {
        // Replaces any earlier adapter; the label listener must be set before it is attached so
        // selections are reported.
        colorAdapter = new LabelAdapter(colors);
        colorAdapter.setListener(touchListener);
        recyclerView.setAdapter(colorAdapter);
        DefaultItemAnimator animator = new DefaultItemAnimator() {
            @Override
            public void onAnimationFinished(RecyclerView.ViewHolder itemHolder) {
                super.onAnimationFinished(itemHolder);
                // Posted: an item that keeps its place finishes at once, inside the layout pass,
                // where the adapter may not be notified.
                recyclerView.post(colorAdapter::refreshSelection);
            }
        };
        // Change animations last 300 ms; refreshSelection follows each one.
        animator.setChangeDuration(300L);
        recyclerView.setItemAnimator(animator);
        // Lets the adapter reach the bound holder for a position; findViewHolderForAdapterPosition
        // returns null when that item is not laid out.
        colorAdapter.setProvider(new LabelAdapter.LabelProvider(){
            @Override
            public LabelAdapter.LabelViewHolder findHolder(int position) {
                return (LabelAdapter.LabelViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
            }
        });
        // Seeds touchState from the adapter's starting state, so a picture that already has
        // progress can be saved by autoSave before any new touch.
        touchListener.onStateChanged(colorAdapter.getState());
    }
}
