package app.download;

import java.util.Map;

/**
 * Prepares the query parameters of a request. HttpDownloader.buildUri encodes each value, so the
 * values are passed as they are.
 */
public final class ParamEncoder {

    public static Map<String, String> encode(Map<String, String> params) {
        return params;
    }
}
