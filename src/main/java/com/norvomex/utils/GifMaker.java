/*
 * Wraps a GifEncoder that writes one GIF file, calling back the listener after each frame. frameId
 * picks the delay and marks the end: -1 gets 1000, any other id gets 0, and id 1 closes the file.
 */
package com.norvomex.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import com.waynejo.androidndkgif.GifEncoder;

import java.io.File;

public class GifMaker {

    public GifEncoder gifEncoder;
    public interface OnGifMakerListener{
        void updateProgress();
        void onMakeGifSucceed();
    }
    public OnGifMakerListener onGifMakerListener;

    /**
     * Output goes to DCIM/Camera/gifName.gif on external storage; an init failure throws
     * IllegalStateException.
     */
    public GifMaker(String gifName, OnGifMakerListener onGifMakerListener, int width, int height){
        this.onGifMakerListener = onGifMakerListener;

        gifEncoder = new GifEncoder();

        try {
            String gifPathName = Environment.getExternalStorageDirectory() + File.separator +
                    Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + gifName + ".gif";
            // Creates DCIM/Camera if it is missing, before the encoder opens the file.
            new File(gifPathName).getParentFile().mkdirs();
            gifEncoder.init(width, height, gifPathName, GifEncoder.EncodingType.ENCODING_TYPE_SIMPLE_FAST);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void addFrame(Bitmap bitmap, int frameId){
        if(frameId==-1) {
            gifEncoder.encodeFrame(bitmap, 1000);
        }else{
            gifEncoder.encodeFrame(bitmap, 0);
        }

        // Frame 1 is taken as the last frame: the encoder is closed and set to null, so no frame
        // may follow. Every other frame reports progress.
        if(frameId==1){
            gifEncoder.close();
            onGifMakerListener.onMakeGifSucceed();
            gifEncoder = null;
        }else{
            onGifMakerListener.updateProgress();
        }
    }


}
