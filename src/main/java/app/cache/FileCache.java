/*
 * Static helpers that map string keys to file paths through an MD5 hex string and write byte
 * arrays to those paths. rootDir and baseDir must be set before any path is built. A keyed path
 * either splits the hash into a two-character folder under rootDir or sits flat under baseDir, and
 * both directory strings are joined with no separator added.
 */
package app.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;

public class FileCache {

    public static String rootDir;
    public static String baseDir;

    public static String getCachePath(String key, boolean useSubDir) {
        String res;
        String hashKey = hashKey(key);
        if (useSubDir) {
            // first two hash characters select the sub folder
            res = rootDir + hashKey.substring(0, 2) + "/" + hashKey.substring(2);
        } else {
            res = getBaseDir() + hashKey;
        }
        return res;
    }

    /**
     * Missing parent folders are created first; the result of mkdirs is not checked, so a failed
     * creation shows up as FileNotFoundException from the stream.
     */
    public static FileOutputStream openOutputStream(String cachePath) throws Exception {
        File file = new File(cachePath);
        File parent = file.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        return new FileOutputStream(file);
    }

    public static void setRootDir(String dir) {
        rootDir = dir;
    }

    public static void setBaseDir(String baseDir) {
        FileCache.baseDir = baseDir;
    }

    /**
     * gradeFiles and videofile are appended directly to baseDir, so baseDir needs a trailing
     * separator for them to become subfolders.
     */
    public static void createDirs() {
        File dir = new File(getBaseDir());
        dir.mkdirs();

        dir = new File(getBaseDir() + getGradeDir());
        dir.mkdirs();

        dir = new File(getBaseDir() + getVideoDir());
        dir.mkdirs();
    }

    /**
     * Each digest byte becomes two lowercase hex digits, high nibble first, giving 32 characters
     * for the 16-byte MD5; a byte of 0x3A yields 3a. The key is encoded with the platform default
     * charset, and if hashing fails the raw key is used as is.
     */
    public static String hashKey(String key) {
        String res;
        try {
            final MessageDigest digest = MessageDigest.getInstance("md5");
            final byte[] data = digest.digest(key.getBytes());
            final StringBuilder sb = new StringBuilder(data.length << 1);
            for (final byte b : data) {
                sb.append(Character.forDigit((b >>> 4) & 0xF, 16));
                sb.append(Character.forDigit(b & 0xF, 16));
            }
            res = sb.toString();
        } catch (final Exception e) {
            res = key;
        }
        return res;
    }

    public static String getGradeDir() {
        return "gradeFiles";
    }

    public static String getVideoDir() {
        return "videofile";
    }

    public static String getBaseDir() {
        return baseDir;
    }

    /**
     * The sync call pushes the bytes to the device before true is returned; any exception,
     * including from an unset directory, is printed and gives false.
     */
    public static boolean writeFile(String key, byte[] data, boolean useSubDir) {
        try (FileOutputStream stream = openOutputStream(getCachePath(key, useSubDir))) {
            stream.write(data);
            stream.getFD().sync();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
