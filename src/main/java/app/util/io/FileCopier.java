/*
 * Copies a source into a destination file in 8 KB chunks: a source beginning with "http" is opened
 * as a URL and anything else as a local path.
 */
package app.util.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies a picture, a local path or an http(s) URL, to a file.
 */
public class FileCopier {
    public static void download(String src, String destPath) throws Exception {
        File dest = new File(destPath);
        if (dest.getParentFile() != null) {
            // Creates any missing parent directories first, so the output stream can be opened.
            dest.getParentFile().mkdirs();
        }
        // Both streams close even when the copy fails, and any exception reaches the caller.
        try (InputStream in = src.startsWith("http") ? new URL(src).openStream() : new FileInputStream(src);
             OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
