/*
 * Posts a form through HttpUtils.post and passes the answer to the CallBack as a JSONObject.
 * Unlike HttpUtils.submitPost, callbacks run on OkHttp's thread, so UI work must be posted to the
 * main thread; the context is not read.
 */
package me.fhq.basekits.model.impl;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import me.fhq.basekits.common.HttpUtils;
import me.fhq.basekits.model.callback.CallBack;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Form POST; the answer reaches the callback as a JSONObject, on the network thread.
 */
public class HttpGetDataImpl {

    public void submitPost(Context context, String url, Map<String, String> params, CallBack callBack) {
        HttpUtils.post(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.fail(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                // A non-2xx answer fails with only its code, e.g. "HTTP 500", and the body is not
                // parsed.
                if (!response.isSuccessful()) {
                    callBack.fail("HTTP " + response.code());
                    return;
                }
                JSONObject object;
                try {
                    object = new JSONObject(body);
                } catch (JSONException e) {
                    callBack.fail(e.getMessage());
                    return;
                }
                callBack.success(object);
            }
        });
    }
}
