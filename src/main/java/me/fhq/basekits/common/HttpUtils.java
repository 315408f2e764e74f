/*
 * Sends form-encoded POSTs through one shared OkHttp client, first rewriting the URL's scheme and
 * host when the host property is set. submitPost wraps post, reads the body on OkHttp's thread and
 * hands the result to the CallBack on the main thread.
 */
package me.fhq.basekits.common;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import me.fhq.basekits.model.callback.CallBack;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Form POST; the raw answer reaches the callback on the main thread.
 */
public class HttpUtils {
    /**
     * The one setting for the server: when the system property "school.host" is set (e.g.
     * http://127.0.0.1:8090), every request goes to that scheme and host, keeping the path.
     */
    public static final String HOST_PROPERTY = "school.host";
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static String host(String url) {
        String host = System.getProperty(HOST_PROPERTY);
        if (host == null || host.isEmpty()) {
            return url;
        }
        return url.replaceFirst("^https?://[^/]+", host);
    }

    public static void submitPost(String url, Map<String, String> params, CallBack callBack) {
        post(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(() -> callBack.fail(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // On a non-2xx status only the code reaches the callback, e.g. "HTTP 404".
                String body = response.body().string();
                if (response.isSuccessful()) {
                    handler.post(() -> callBack.success(body));
                } else {
                    handler.post(() -> callBack.fail("HTTP " + response.code()));
                }
            }
        });
    }

    public static void post(String url, Map<String, String> params, Callback callback) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Null values are sent as empty fields, so every key in params appears in the
                // form.
                form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
        // enqueue returns at once; the callback runs later on an OkHttp thread.
        client.newCall(new Request.Builder().url(host(url)).post(form.build()).build()).enqueue(callback);
    }
}
