/*
 * Reads files into byte arrays from app assets, the external storage root or a path, and writes
 * strings to files. The external-storage methods prefix the name with the storage directory and
 * delegate to the path methods. Every stream is opened with try-with-resources, so it closes even
 * on exception.
 */
package com.norvomex.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    public static byte[] getContentFromAssetFile(Context context, String fileName) throws IOException {
        AssetManager assets = context.getAssets();
        try (InputStream inputStream = assets.open(fileName)) {
            return streamToByteArray(inputStream);
        }
    }

    public static byte[] getContentFromExternalStorage(String fileName) throws IOException {
        String path = Environment.getExternalStorageDirectory() + File.separator + fileName;
        return getContentFromFile(path);
    }

    public static byte[] getContentFromFile(String path) throws IOException {
        try (FileInputStream inputStream = new FileInputStream(path)) {
            return streamToByteArray(inputStream);
        }
    }

    public static byte[] streamToByteArray(InputStream stream) throws IOException {
        // The array length follows what available() reports, and it is filled by a single read
        // call.
        byte buffer[] = new byte[stream.available()];
        stream.read(buffer);
        return buffer;
    }

    public static void writeContent2ExternalStorage(String fileName,String content) throws IOException {
        String path = Environment.getExternalStorageDirectory() + File.separator + fileName;
        writeContent2File(path, content);
    }

    public static void writeContent2File(String fileName,String content) throws IOException
    {
        File file = new File(fileName);
        // An existing regular file is deleted before the new one is written.
        if(file.isFile())
            file.delete();
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            // getBytes() encodes with the platform's default charset.
            fileOutputStream.write(content.getBytes());
        }
    }

}
