package app.download;

import java.util.Map;
import java.util.TreeMap;

/**
 * Prepares the query parameters of a request. HttpDownloader.buildUri encodes each value, so the
 * values are passed as they are; sorting the keys keeps the URL of a request the same each time.
 */
public final class ParamEncoder {

    public static Map<String, String> encode(Map<String, String> params) {
        return new TreeMap<>(params);
    }
}
