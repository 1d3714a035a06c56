/*
 * Sends form POST requests asynchronously through one lazily created OkHttpClient and delivers
 * every callback on the main thread. postAsyn gets the shared instance. doPostAsyn builds the
 * form, copies the tagging parameter into a header, logs the URL, runs onBefore and enqueues the
 * call. OkHttp reports back on its own thread, and sendFailure or sendSuccess then post the result
 * callback and onAfter to the main-thread Handler. Responses that are not 2xx are reported as
 * failures.
 */
package com.velvirex.buyer.http;

import android.os.Handler;
import android.os.Looper;

import com.velvirex.buyer.util.Logger;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * okhttp 的异步表单请求。整个应用共用一个 OkHttpClient，回调都在主线程执行。
 */
public class OkHttpClientManager {

    /**
     * 调用方用这个参数标记一次请求，值会同时放进请求头 REQUEST_TIME_HEADER，
     * 回调拿到的 Request 上能读出来，用来丢弃过期请求的响应
     */
    private static final String REQUEST_TIME_PARAM = "request_t_banana";
    /**
     * The header that carries the tagging parameter's value, so that callbacks can read it back
     * from the Request they receive.
     */
    private static final String REQUEST_TIME_HEADER = "request-t-banana";

    private static OkHttpClientManager mInstance;

    private OkHttpClient mOkHttpClient;
    private Handler mDelivery;

    private OkHttpClientManager() {
        mOkHttpClient = new OkHttpClient();
        // Connect, read and write timeouts all use the same connect-timeout constant, in
        // milliseconds.
        mOkHttpClient.setConnectTimeout(HttpClientUtil.TIME_OUT_CONNECT, TimeUnit.MILLISECONDS);
        mOkHttpClient.setReadTimeout(HttpClientUtil.TIME_OUT_CONNECT, TimeUnit.MILLISECONDS);
        mOkHttpClient.setWriteTimeout(HttpClientUtil.TIME_OUT_CONNECT, TimeUnit.MILLISECONDS);
        // Bound to the main Looper, so every Runnable posted through it runs on the UI thread
        // whichever thread posts it.
        mDelivery = new Handler(Looper.getMainLooper());
    }

    /**
     * Synchronized so that two threads calling first at the same moment still create only one
     * client.
     */
    private static synchronized OkHttpClientManager getInstance() {
        if (mInstance == null) {
            mInstance = new OkHttpClientManager();
        }
        return mInstance;
    }

    /**
     * 异步 POST 表单，值为 null 的参数不发送
     */
    public static void postAsyn(String url, Map<String, String> params, ResultCallback<String> callback) {
        getInstance().doPostAsyn(url, params, callback);
    }

    private void doPostAsyn(String url, Map<String, String> params, final ResultCallback<String> callback) {
        FormEncodingBuilder formBuilder = new FormEncodingBuilder();
        String requestTime = null;
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with a null key or value are dropped: the map {a="1", b=null} sends only
                // a=1.
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                formBuilder.add(entry.getKey(), entry.getValue());
                // The tagging value is still sent as a normal form field; it is also remembered so
                // it can be copied into the header.
                if (REQUEST_TIME_PARAM.equals(entry.getKey())) {
                    requestTime = entry.getValue();
                }
            }
        }
        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .post(formBuilder.build());
        if (requestTime != null) {
            requestBuilder.header(REQUEST_TIME_HEADER, requestTime);
        }
        final Request request = requestBuilder.build();
        // 参数中可能带有登录凭证，只记录地址
        Logger.i(url);

        // On the main thread onBefore runs at once, before the call is enqueued. From another
        // thread it is posted, but the result is posted to the same Handler later, so onBefore
        // still runs before onResponse or onError.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onBefore();
            }
        });

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request failedRequest, IOException e) {
                // Passes the request built above rather than OkHttp's argument, so callbacks
                // always see the tagging header.
                sendFailure(request, e, callback);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // Closing the unread body releases the connection. The status then becomes
                        // an IOException message such as "HTTP 404".
                        response.body().close();
                        sendFailure(request, new IOException("HTTP " + response.code()), callback);
                        return;
                    }
                    // Reads the whole body into memory. An IOException while reading goes to the
                    // failure path instead.
                    String body = response.body().string();
                    sendSuccess(request, body, callback);
                } catch (IOException e) {
                    sendFailure(request, e, callback);
                }
            }
        });
    }

    private void sendFailure(final Request request, final Exception e, final ResultCallback<String> callback) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                // onAfter runs in the same Runnable, right after onError, so it follows every
                // failure.
                callback.onError(request, e);
                callback.onAfter();
            }
        });
    }

    private void sendSuccess(final Request request, final String body, final ResultCallback<String> callback) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                // onAfter follows onResponse in the same Runnable, so every request ends with
                // exactly one result callback followed by onAfter.
                callback.onResponse(request, body);
                callback.onAfter();
            }
        });
    }

    private void runOnMainThread(Runnable runnable) {
        // Compares Loopers to find out whether the caller is already on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mDelivery.post(runnable);
        }
    }

    /**
     * 请求回调，全部在主线程执行：onBefore 在发出前，onResponse 或 onError 之后是 onAfter
     */
    public static abstract class ResultCallback<T> {

        /**
         * Empty by default, so subclasses override it only when they need to, for example to show
         * a progress indicator.
         */
        public void onBefore() {
        }

        public void onAfter() {
        }

        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(Request request, T response);
    }
}
