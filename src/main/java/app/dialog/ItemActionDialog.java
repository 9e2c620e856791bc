/*
 * Full-screen action sheet for one coloring entry, offering restart, delete and share. The cover
 * and the shared file both use pictureUrl when it is set and otherwise fall back to the entry's
 * line image. Sharing first checks storage permissions; saveAndShare then downloads the picture,
 * watermarks it when required and hands the file path to GalleryHelper. The entry must be set
 * before show, and the watermarked bitmap is kept in a field so that dismiss can free it.
 */
package app.dialog;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.WindowManager;
import android.widget.ImageView;

import app.permission.Permissions;
import app.storage.ColoringDatabase;
import app.util.EntryFileUtil;
import app.util.GalleryHelper;
import app.util.ImageUtil;
import app.util.RoundedCorners;
import app.util.io.FileCopier;

import com.example.paint.App;
import com.example.paint.activity.PaintActivity;
import com.example.paint.bean.Entry;
import com.example.paint.view.navigationBar.NavigationBar;
import com.example.paint.R;

import java.io.File;
import java.io.FileOutputStream;

public class ItemActionDialog extends BaseDialog<Boolean> {

    public Entry entry;
    /**
     * Only saveAndShare sets this, when a watermark is applied; otherwise it stays null.
     */
    public Bitmap watermarkedBitmap = null;

    public ItemActionDialog(Context context) {
        super(context);
    }

    @Override
    public void dismiss() {
        // The watermarked bitmap's pixels are freed before BaseDialog clears the callback and
        // closes the window.
        if (watermarkedBitmap != null) watermarkedBitmap.recycle();
        super.dismiss();
    }

    public ItemActionDialog setEntry(Entry entry) {
        this.entry = entry;
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_item_action;
    }

    @Override
    public void setupViews() {
        WindowManager.LayoutParams window = getWindow().getAttributes();
        window.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(window);

        NavigationBar navigationBar = findViewById(R.id.navigationBar);
        navigationBar.setDiamondMod(true);

        ImageView coverView = findViewById(R.id.cover);
        com.bumptech.glide.Glide.with(coverView)
                .load(entry.pictureUrl != null ? entry.pictureUrl : entry.line)
                .transform(new RoundedCorners(coverView.getContext(), 6, RoundedCorners.CornerType.ALL))
                .skipMemoryCache(false)
                .into(coverView);

        findViewById(R.id.restart).setOnClickListener(view -> {
            // Restart removes the entry's saved files first, then reopens the entry in
            // PaintActivity and closes this sheet.
            EntryFileUtil.clearEntryFiles(entry);
            PaintActivity.start(view.getContext(), entry, true);
            dismiss();
        });

        findViewById(R.id.delete).setOnClickListener(view -> {
            DeleteDialog dialog = new DeleteDialog(view.getContext());
            // The dismiss inside this anonymous callback resolves to this ItemActionDialog, since
            // ResultCallback declares no dismiss. Confirming deletion therefore closes the sheet
            // too, while declining leaves it open.
            dialog.setCallback(new ResultCallback<Boolean>() {
                @Override
                public void onPositive(Boolean result) {
                    EntryFileUtil.clearEntryFiles(entry);
                    dismiss();
                }

                @Override
                public void onNegative(Boolean result) {
                }
            });
            dialog.show();
        });

        findViewById(R.id.share).setOnClickListener(view -> {
            // Sharing starts at once only if both write and read storage permissions are already
            // granted. If either is missing, both are requested, saveAndShare runs only from the
            // granted callback, and a denial does nothing.
            if (androidx.core.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    androidx.core.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                saveAndShare();
            } else {
                Permissions.with(getContext())
                        .getCreator()
                        .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .onGranted(permissions -> {
                            saveAndShare();
                        })
                        .onDenied(permissions -> {
                        })
                        .start();
            }
            // The sheet closes right after the click in both branches, without waiting for the
            // permission result.
            dismiss();
        });
    }

    // Copies the picture to external storage, watermarking it when the entry requires one.
    public final void saveAndShare() {
        // Any failure while downloading, decoding or writing is printed and swallowed, and the
        // share step is then skipped.
        try {
            // The download always targets one fixed hidden file at the root of external storage,
            // so each share overwrites the previous one.
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".paintArt" + ".jpg";
            FileCopier.download(entry.pictureUrl != null ? entry.pictureUrl : entry.line, path);

            if (ColoringDatabase.getInstance().hasWaterMark(App.getInstance(), entry.id)) {
                // The downloaded file is decoded, combined with the watermark drawable by
                // ImageUtil, and re-encoded as JPEG at quality 100 over the same path, so the
                // shared file carries the watermark.
                watermarkedBitmap = ImageUtil.addWatermark(BitmapFactory.decodeFile(path),
                        BitmapFactory.decodeResource(getContext().getResources(), R.drawable.color_watermark));
                FileOutputStream outputStream = new FileOutputStream(path);
                watermarkedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
                outputStream.close();
            }

            GalleryHelper.share(getContext(), path, entry.id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
