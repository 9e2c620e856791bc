/*
 * Runs asynchronous HTTP GET requests through one shared OkHttp client, either handing back the
 * response body as text or streaming it into a file, and reports each outcome through
 * LoadCallback. getInstance lazily creates the single downloader, and getClient lazily builds the
 * client with 5-second connect, read and write timeouts, optionally redirecting every request to
 * another server. request builds its URL with buildUri; downloadFile uses the URL unchanged.
 * Callbacks run on OkHttp's worker threads, so UI work inside them needs its own move to the main
 * thread.
 */
package app.download;

import android.net.Uri;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class HttpDownloader {
    public static HttpDownloader instance;
    public OkHttpClient client = null;

    /**
     * Double-checked locking: the first test skips the lock once the instance exists, and the
     * second test inside the lock stops two threads that both saw null from each creating one.
     */
    public static HttpDownloader getInstance() {
        if (null == instance) {
            synchronized (HttpDownloader.class) {
                if (null == instance) {
                    instance = new HttpDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * The client is built on first use and reused for every later call, so its timeouts and any
     * server redirection are fixed at that moment; setting paint.server afterwards has no effect.
     */
    public OkHttpClient getClient() {
        if (null != client) {
            return client;
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(5L, TimeUnit.SECONDS);
        builder.readTimeout(5L, TimeUnit.SECONDS);
        builder.writeTimeout(5L, TimeUnit.SECONDS);
        // The system property paint.server (a base URL such as http://127.0.0.1:8765), when set,
        // sends every request of this client to that server; unset, the URLs stand as given.
        final String server = System.getProperty("paint.server");
        if (null != server) {
            final HttpUrl base = HttpUrl.get(server);
            // Only the scheme, host and port are replaced; the path and query of the original
            // request are kept as they are.
            builder.addInterceptor(chain -> chain.proceed(chain.request().newBuilder().url(chain.request().url().newBuilder()
                    .scheme(base.scheme()).host(base.host()).port(base.port()).build()).build()));
        }
        client = builder.build();
        return client;
    }

    public void request(String url, Map<String, String> params, final String tag, final LoadCallback callback) {
        // A null url returns without calling the callback, so the caller receives no outcome at
        // all.
        if (null == url) {
            return;
        }

        // 获取uri对象
        final Uri httpUri = buildUri(url, params);
        // params are applied through buildUri, and a null tag is set as "".
        final Request.Builder reqBuilder = new Request.Builder();
        reqBuilder.url(httpUri.toString());
        reqBuilder.get();
        reqBuilder.tag(null == tag ? "" : tag);
        final Request request = reqBuilder.build();

        Call call = getClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (null != callback) {
                    callback.onFailure();
                }
                // Both callbacks end by canceling the call unless it is already canceled.
                if(null != call && !call.isCanceled()){
                    call.cancel();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is read as text whatever the status code, so an error page still
                    // reaches onSuccess; only an exception while reading, or one thrown by
                    // onSuccess itself, leads to onError.
                    String result = response.body().string();

                    if (null != callback) {
                        callback.onSuccess(result);
                    }
                } catch (Exception e) {
                    if (null != callback) {
                        callback.onError();
                    }
                    e.printStackTrace();
                } finally {
                    if(null != call && !call.isCanceled()){
                        call.cancel();
                    }
                }

            }
        });
    }


    /**
     * The URL is used as given, with no query parameters. The body of a successful response is
     * written to filePath, and parent directories are created when absent.
     */
    public void downloadFile(String url, final String filePath, final LoadCallback callback) {
        final Request.Builder reqBuilder = new Request.Builder();
        reqBuilder.url(url);
        reqBuilder.get();
        final Request request = reqBuilder.build();
        Call call = getClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (null != callback) {
                    callback.onFailure();
                }
                if(null != call && !call.isCanceled()){
                    call.cancel();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                // Data is copied in 2048-byte chunks; read returns -1 at the end of the stream,
                // which ends the loop.
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;

                try {
                    final File f = new File(filePath);
                    if (!f.getParentFile().exists()) {
                        f.getParentFile().mkdirs();
                    }
                    if (!f.exists()) {
                        f.delete();
                    }
                    // createNewFile leaves an existing file in place and the FileOutputStream
                    // below truncates it, so an older file at this path is overwritten.
                    f.createNewFile();

                    is = response.body().byteStream();
                    // A non-2xx status throws before the output stream is opened, so the empty
                    // file created above is removed by the catch.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    fos = new FileOutputStream(f);
                    while ((len = is.read(buf)) > 0) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();

                    if (null != callback) {
                        // Success passes null, since the result is the file on disk rather than
                        // text.
                        callback.onSuccess(null);
                    }

                } catch (Exception ie) {
                    // An error status or a failed read or write deletes the file and is reported
                    // as onError, not onFailure.
                    new File(filePath).delete();
                    if (null != callback) {
                        callback.onError();
                    }
                    ie.printStackTrace();
                } finally {
                    // Closing in finally releases the response body stream and the file handle on
                    // success and on error alike.
                    if (is != null) is.close();
                    if (fos != null) fos.close();
                    if(null != call && !call.isCanceled()){
                        call.cancel();
                    }
                }
            }
        });
    }

    /**
     * Appends each entry of params as a query parameter onto the parsed URL, in the map's key
     * order; Uri.Builder percent-encodes names and values. A null value becomes empty, so {page=2,
     * q=null} on a URL ending in /list yields /list?page=2&q=.
     */
    public final Uri buildUri(String url, Map<String, String> params) {
        final Uri.Builder httpUriBuilder = Uri.parse(url).buildUpon();
        // Null and empty params both return the URL as parsed, with no query added.
        if (null == params) {
            return httpUriBuilder.build();
        }

        if(params.size() == 0){
            return httpUriBuilder.build();
        }
        Object[] keys = params.keySet().toArray();
        for(Object key : keys){
            String value = params.get(key);
            String skey = String.valueOf(key);
            if(value == null){
                value = "";
            }
            httpUriBuilder.appendQueryParameter(skey, value);
        }

        return httpUriBuilder.build();
    }
}
