/*
 * Sends HTTP requests through one OkHttpClient configured with 30-second connect, read and write
 * timeouts and a logging interceptor, in three modes: GET with a query string, POST with a
 * hand-built url-encoded body, and POST with an OkHttp FormBody. request runs the call on the
 * calling thread and only logs or discards the reply, while requestAsync enqueues it and returns
 * the Call. For async calls, OkHttp's callback thread reads the body and passes either the body
 * text or an error message to deliverResult or deliverError, which post to the main looper so
 * ResultCallback methods run on the main thread. getInstance lazily builds one shared instance
 * with double-checked locking.
 */
package com.pelvorix.vbox.main.util;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.pelvorix.vbox.helper.utils.EsLog;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpHelper {

    /**
     * Mode values chosen by request and requestAsync; any other int matches no case in either
     * switch, so request does nothing and requestAsync returns null.
     */
    public static final int MODE_GET = 0;
    public static final int MODE_POST_BODY = 1;
    public static final int MODE_POST_FORM = 2;

    /**
     * Media type of the hand-built POST body in both the blocking and the async body modes.
     */
    private static final MediaType FORM_MEDIA_TYPE = MediaType
            .parse("application/x-www-form-urlencoded; charset=utf-8");
    private static final MediaType MARKDOWN_MEDIA_TYPE = MediaType
            .parse("text/x-markdown; charset=utf-8");

    private static final String TAG = HttpHelper.class.getSimpleName();

    private OkHttpClient httpClient;
    @SuppressWarnings("unused")
    private Context context;

    private Handler mainHandler;
    /**
     * Volatile so that a thread seeing a non-null reference outside the lock also sees the fully
     * built object.
     */
    private static volatile HttpHelper instance;

    /**
     * Reads the volatile field once into a local, then rechecks under the class lock so only one
     * instance is built; only the first caller's context is used, converted to the application
     * context, and later context arguments are ignored.
     */
    public static HttpHelper getInstance (Context context) {
        HttpHelper tempInstance = HttpHelper.instance;
        if (tempInstance == null) {
            synchronized (HttpHelper.class) {
                tempInstance = HttpHelper.instance;
                if (tempInstance == null) {
                    HttpHelper.instance = tempInstance = new HttpHelper(context.getApplicationContext());
                }
            }
        }
        return tempInstance;
    }

    /**
     * Public, so callers can also create instances apart from the singleton, and here the context
     * is stored as given; mainHandler is bound to the context's main looper, which is what moves
     * every callback onto the main thread.
     */
    public HttpHelper (Context context) {
        this.context = context;
        httpClient = new OkHttpClient().newBuilder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .addInterceptor(new LoggingInterceptor())
                .build();
        mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * Blocks the calling thread until the response arrives; Android rejects network I/O on the
     * main thread, and that exception would end in the helpers' catch and only be logged.
     */
    public void request(String url, int mode, HashMap<String, String> args) {
        switch (mode) {
            case MODE_GET:
                sendGet(url, args);
                break;
            case MODE_POST_BODY:
                sendPostBody(url, args);
                break;
            case MODE_POST_FORM:
                sendPostForm(url, args);
                break;
        }
    }

    /**
     * Returns null for an unknown mode or when building the request throws, otherwise the live
     * Call; cancelling it makes OkHttp report onFailure, which reaches onError.
     */
    public <T> Call requestAsync(String url, int mode,
                                             HashMap<String, String> args, ResultCallback<T> callback) {
        Call call = null;
        switch (mode) {
            case MODE_GET:
                call = getAsync(url, args, callback);
                break;
            case MODE_POST_BODY:
                call = postBodyAsync(url, args, callback);
                break;
            case MODE_POST_FORM:
                call = postFormAsync(url, args, callback);
                break;
        }
        return call;
    }

    private void sendGet(String url, HashMap<String, String> params) {
        StringBuilder tempParams = new StringBuilder();
        try {
            int pos = 0;
            if (params != null) {
                for (String key : params.keySet()) {
                    if (pos > 0) {
                        tempParams.append("&");
                    }
                    // Keys are appended raw and only values pass through URLEncoder, so a value of
                    // a b under key q becomes q=a+b; HashMap iteration order decides the parameter
                    // order.
                    tempParams.append(String.format("%s=%s", key,  URLEncoder.encode(params.get(key), "utf-8")));
                    pos++;
                }
            }

            // Unlike getAsync, the question mark is added even when there are no parameters, so
            // the URL ends in a bare question mark.
            String requestUrl = String.format("%s?%s", url, tempParams.toString());
            Request request = newRequestBuilder()
                    .url(requestUrl)
                    .build();
            Response response = httpClient.newCall(request).execute();
            // Reads the body only to consume and close it; the text is discarded.
            response.body().string();
        } catch (Exception e) {
            EsLog.d(TAG, e.toString());
        }
    }

    private void sendPostBody(String url, HashMap<String, String> params) {
        try {
            StringBuilder tempParams = new StringBuilder();
            if (params != null) {
                int pos = 0;
                for (String key : params.keySet()) {
                    if (pos > 0) {
                        tempParams.append("&");
                    }
                    tempParams.append(String.format("%s=%s", key,  URLEncoder.encode(params.get(key), "utf-8")));
                    pos++;
                }
            }
            // For params a=1 and b=2 the body is a=1&b=2, in HashMap order, sent with
            // FORM_MEDIA_TYPE.
            String content = tempParams.toString();

            RequestBody requestBody = RequestBody.create(FORM_MEDIA_TYPE, content);
            Request request  = newRequestBuilder()
                    .url(url)
                    .post(requestBody)
                    .build();
            Response response = httpClient.newCall(request).execute();
            // In both blocking POST modes a response that is not successful is neither read nor
            // logged; only successful bodies reach the log.
            if (response.isSuccessful()) {
                String str = response.body().string();
                EsLog.d(TAG, "response ----->" + str);
            }
        } catch (Exception e) {
            EsLog.d(TAG, e.toString());
        }
    }

    private void sendPostForm(String url, HashMap<String, String> params) {
        try {
            FormBody.Builder formBuilder = new FormBody.Builder();
            if (params != null) {
                for (String key : params.keySet()) {
                    // FormBody.Builder encodes keys and values itself, so nothing is pre-encoded
                    // here, unlike the body mode.
                    formBuilder.add(key, params.get(key));
                }
            }
            FormBody formBody = formBuilder.build();

            Request request  = newRequestBuilder()
                    .url(url)
                    .post(formBody)
                    .build();
            Response response = httpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                String str = response.body().string();
                EsLog.d(TAG, "response ----->" + str);
            }
        } catch (Exception e) {
            EsLog.d(TAG, e.toString());
        }
    }


    /**
     * As in sendGet, values are URL-encoded. The "?" is added only when at least one parameter
     * produced text.
     */
    private <T> Call getAsync(String url, HashMap<String, String> params,
                                          final ResultCallback<T> callback) {
        StringBuilder tempParams = new StringBuilder();
        try {
            int pos = 0;
            if (params != null) {
                for (String key : params.keySet()) {
                    if (pos > 0) {
                        tempParams.append("&");
                    }
                    tempParams.append(String.format("%s=%s", key, URLEncoder.encode(params.get(key), "utf-8")));
                    pos++;
                }
            }

            EsLog.d(TAG, "tempParams == " + tempParams.toString());
            String requestUrl = url;
            if (!TextUtils.isEmpty(tempParams.toString())) {
                requestUrl = String.format("%s?%s", url, tempParams.toString());
            }

            EsLog.d(TAG, "requestUrl == " + requestUrl);
            Request request = newRequestBuilder()
                    .url(requestUrl)
                    .build();
            // enqueue returns at once; both callbacks below run on an OkHttp worker thread, which
            // is why results are posted through mainHandler.
            Call call = httpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    deliverError("访问失败", callback);
                    EsLog.d(TAG, e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Only status 200 counts as success here, whereas the POST variants accept any
                    // 2xx through isSuccessful; a 204 reply to a GET is therefore reported as an
                    // error.
                    if (response.code() == 200) { // 访问成功
                        String str = response.body().string();
                        EsLog.d(TAG, "response ----->" + str);
                        // The body always arrives as a String, and the cast to T is unchecked
                        // under erasure, so callers must use String or a supertype as T or fail
                        // where they use the result.
                        deliverResult((T)str, callback);
                    } else {
                        // Status 400 and status 500 each get their own fixed message and any other
                        // status gets a generic one; the body is read only for logging.
                        if (response.code() == 400) {
                            EsLog.d(TAG, "参数错误 ----->" + response.body().string());
                            deliverError("参数错误", callback);
                        } else if (response.code() == 500) {
                            EsLog.d(TAG, "服务器内部错误 ----->" + response.body().string());
                            deliverError("服务器内部错误", callback);
                        } else {
                            EsLog.d(TAG, "response ----->" + response.body().string());
                            deliverError("服务器访问错误", callback);
                        }

                    }
                }
            });
            // The Call is returned only after enqueue; an exception before that, such as
            // Request.Builder rejecting an invalid URL, is logged and null is returned.
            return call;
        } catch (Exception e) {
            EsLog.d(TAG, e.toString());
        }
        return null;
    }

    private <T> Call postBodyAsync(String url, HashMap<String, String> params,
                                               final ResultCallback<T> callback) {

        try {
            StringBuilder tempParams = new StringBuilder();
            if (params != null) {
                int pos = 0;
                for (String key : params.keySet()) {
                    if (pos > 0) {
                        tempParams.append("&");
                    }
                    tempParams.append(String.format("%s=%s", key, URLEncoder.encode(params.get(key), "utf-8")));
                    pos++;
                }
            }
            String content = tempParams.toString();

            RequestBody requestBody = RequestBody.create(FORM_MEDIA_TYPE, content);
            Request request  = newRequestBuilder()
                    .url(url)
                    .post(requestBody)
                    .build();

            Call call = httpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Network failure, timeout and cancellation all produce the same fixed
                    // message; the exception detail goes only to the log.
                    deliverError("访问失败", callback);
                    EsLog.d(TAG, e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    if (response.isSuccessful()) {
                        String str = response.body().string();
                        EsLog.d(TAG, "response ----->" + str);
                        deliverResult((T)str, callback);
                    } else {
                        String str = response.body().string();
                        EsLog.d(TAG, "response ----->" + str);
                        // A non-empty error body is parsed as JSON and its message field is passed
                        // to onError, and a body that fails to parse falls to the catch and the
                        // generic message; if the field is absent, getString yields null, so
                        // onError can receive null.
                        if (!TextUtils.isEmpty(str)) {
                            try {
                                JSONObject jsonObject = JSONObject.parseObject(str);
                                deliverError(jsonObject.getString("message"), callback);
                            } catch (Exception e) {
                                deliverError("服务器访问错误", callback);
                            }
                        } else {
                            deliverError("服务器访问错误", callback);
                        }
                    }
                }
            });
            return call;
        } catch (Exception e) {
            EsLog.d(TAG, e.toString());
        }
        return null;
    }

    private <T> Call postFormAsync(String url, HashMap<String, String> params,
                                               final ResultCallback<T> callback) {
        try {
            FormBody.Builder formBuilder = new FormBody.Builder();
            if (params != null) {
                for (String key : params.keySet()) {
                    formBuilder.add(key, params.get(key));
                }
            }
            FormBody formBody = formBuilder.build();

            Request request  = newRequestBuilder()
                    .url(url)
                    .post(formBody)
                    .build();
            // Same flow as postBodyAsync except that the body is an OkHttp FormBody; error bodies
            // follow the same JSON message rule.
            Call call = httpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    deliverError("访问失败", callback);
                    EsLog.d(TAG, e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    if (response.isSuccessful()) {
                        String str = response.body().string();
                        EsLog.d(TAG, "response ----->" + str);
                        deliverResult((T)str, callback);
                    } else {
                        String str = response.body().string();
                        EsLog.d(TAG, "response ----->" + str);
                        if (!TextUtils.isEmpty(str)) {
                            try {
                                JSONObject jsonObject = JSONObject.parseObject(str);
                                deliverError(jsonObject.getString("message"), callback);
                            } catch (Exception e) {
                                deliverError("服务器访问错误", callback);
                            }
                        } else {
                            deliverError("服务器访问错误", callback);
                        }
                    }
                }
            });
            return call;
        } catch (Exception e) {
            EsLog.d(TAG, e.toString());
        }
        return null;
    }

    /**
     * Every request, GET included, carries a url-encoded Content-Type header.
     */
    private Request.Builder newRequestBuilder() {
        return new Request.Builder()
                .header("Content-Type", "application/x-www-form-urlencoded");
    }

    public interface ResultCallback<T> {
        void onSuccess(T t);
        void onError(String message);
    }

    /**
     * Adds a progress hook; deliverProgress posts it to the main thread like the other callbacks.
     */
    public interface ProgressCallback <T> extends ResultCallback<T>{
        void onProgress(long current, long total);
    }

    /**
     * The null check runs on the main thread when the posted task executes, so a null callback
     * just drops the message.
     */
    private <T> void deliverError(final String message, final ResultCallback<T> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(message);
                }
            }
        });
    }

    /**
     * Like deliverError, posts to the main looper and skips a null callback, so onSuccess never
     * runs on the OkHttp thread.
     */
    private <T> void deliverResult(final T result, final ResultCallback<T> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    /**
     * Posts current and total unchanged to onProgress on the main thread.
     */
    private <T> void deliverProgress(final long current, final long total,
                                                    final ProgressCallback<T> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onProgress(current, total);
                }
            }
        });
    }
}
