/*
 * Sends HTTP requests to a base URL through one shared OkHttp client that attaches a fixed set of
 * device and app parameters and logs every exchange. Callers pick GET, URL-encoded POST body or
 * form POST with a type constant. The call either blocks and only logs the result, or is queued
 * and delivers the outcome to a ResultCallback. Queued results are posted to the main thread
 * through mainHandler, except in fetchContentLength, which calls back from a worker thread.
 * download resumes a file from a byte offset on its own client and reports progress through
 * ProgressCallback.
 */
package com.pelvorix.vbox.main.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.pelvorix.vbox.client.ClientUtils;
import com.pelvorix.vbox.helper.utils.EsLog;
import dgb.token.TokenProvider;
import com.bellevo.ui.task.TaskExecutor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RequestManager {
    /**
     * Selects the branch in request and enqueueRequest; any other value sends nothing in request
     * and returns null from enqueueRequest.
     */
    public static final int TYPE_GET = 0;
    public static final int TYPE_POST_BODY = 1;
    public static final int TYPE_POST_FORM = 2;//表单提交

    private static final String TAG = "RequestManager";

    /**
     * Media type of the joined key=value strings that sendPostBody and enqueuePostBody send as the
     * request body.
     */
    private static final MediaType FORM_MEDIA_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    private static final MediaType MARKDOWN_MEDIA_TYPE = MediaType.parse("text/x-markdown; charset=utf-8");

    /**
     * Static, so every constructor call overwrites it from the vbox.users.url system property,
     * with a fallback when that is unset; all path-based requests format their URL from it.
     */
    private static String BASE_URL = "http://10.29.10.74:8022/api/v1";
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private volatile static RequestManager instance;
    private OkHttpClient client;
    /**
     * Bound to the main looper; notifyError, notifySuccess and notifyProgress post through it so
     * callbacks run on the UI thread.
     */
    private Handler mainHandler;
    /**
     * Kept so download can rebuild the common parameters each time it runs.
     */
    private Context context;

    /**
     * Only the first caller's context is used; later calls return the existing instance whatever
     * they pass. The application context is stored rather than the caller's, so the singleton does
     * not keep an activity alive.
     */
    public static RequestManager getInstance(Context context) {

        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Collects device, app, token and timestamp values into a LinkedHashMap, which keeps the
     * insertion order shown, and wraps them in an interceptor. The values are plain strings
     * captured when this runs, so ts and vc stay fixed for every request made by the client that
     * receives this interceptor.
     */
    private CommonParamsInterceptor buildCommonParams(Context context) {
        Map<String, String> commonParams = new LinkedHashMap<>();
        commonParams.put("h", "" + AppUtils.getScreenHeight());

        commonParams.put("w", "" + AppUtils.getScreenWidth());

        commonParams.put("model", ClientUtils.getDeviceModel());

        commonParams.put("vendor", ClientUtils.getDeviceManufacturer());

        commonParams.put("sdk", "" + Build.VERSION.SDK_INT);

        commonParams.put("dpi", "" + AppUtils.getDensityDpi());

        commonParams.put("pkg", ClientUtils.getAppPackageName(context));

        commonParams.put("v", "" + ClientUtils.getAppVersionCode(context));

        commonParams.put("vn", ClientUtils.getAppVersionName(context));

        commonParams.put("vs", "1");

        commonParams.put("lc", "2");

// tk:   授权token
        String token = TokenProvider.getToken(context);
        commonParams.put("tk", token);

        commonParams.put("lang", ClientUtils.getSystemLanguage());

        commonParams.put("os", "android");

        commonParams.put("op", "" + AppUtils.getScreenHeight());


        commonParams.put("local", ClientUtils.getSystemLanguage());


        commonParams.put("ntt", NetworkUtil.getNetworkType());

// ts:   时间戳
        String ts = "" + System.currentTimeMillis();
        commonParams.put("ts", ts);

        // vc is derived from the exact token and ts strings sent alongside it, so all three must
        // come from the same call of this method.
        commonParams.put("vc", HostBinder.createVerifyCode(token, ts));
        return new CommonParamsInterceptor.Builder().addParams(commonParams).build();
    }

    /**
     * The constructor is public, so instances beside the singleton can be created, and each one
     * resets the static BASE_URL.
     */
    public RequestManager(Context context) {
        BASE_URL = System.getProperty("vbox.users.url", "https://service.example/api/v1");
        this.context = context;
        CommonParamsInterceptor commonParams = buildCommonParams(context);
        // Common parameters are added before logging, so the logger, as the later application
        // interceptor, sees whatever request the common-params interceptor passes to
        // chain.proceed. All three timeouts are 30 seconds.
        client = new OkHttpClient().newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(commonParams)
                .addInterceptor(new LoggingInterceptor())
                .build();
        mainHandler = new Handler(context.getMainLooper());
    }


    /**
     * Blocking variant: runs on the calling thread, so it must not be used on the main thread,
     * where Android rejects network calls. The outcome is only logged, and errors are swallowed
     * after logging.
     */
    public void request(String path, int type, HashMap<String, String> params) {
        switch (type) {
            case TYPE_GET:
                sendGet(path, params);
                break;
            case TYPE_POST_BODY:
                sendPostBody(path, params);
                break;
            case TYPE_POST_FORM:
                sendPostForm(path, params);
                break;
        }
    }

    /**
     * Returns the Call so the caller can cancel it, or null when type is unknown or the request
     * could not be built.
     */
    public <T> Call enqueueRequest(String path, int type, HashMap<String, String> params, ResultCallback<T> callback) {
        Call call = null;
        switch (type) {
            case TYPE_GET:
                call = enqueueGet(path, params, callback);
                break;
            case TYPE_POST_BODY:
                call = enqueuePostBody(path, params, callback);
                break;
            case TYPE_POST_FORM:
                call = enqueuePostForm(path, params, callback);
                break;
        }
        return call;
    }

    /**
     * Get方式请求:
     *
     * @param path   请求URL路径
     * @param params 请求参数
     */
    private void sendGet(String path, HashMap<String, String> params) {
        StringBuilder tempParams = new StringBuilder();
        try {
            int pos = 0;
            // Joins key=value pairs with '&', URL-encoding only the values, so {q: "a b"} gives
            // q=a+b. HashMap iteration order is unspecified, so pair order can vary. A null map or
            // null value throws and is caught below.
            for (String key : params.keySet()) {
                if (pos > 0) {
                    tempParams.append("&");
                }
                //对参数进行URLEncoder
                tempParams.append(String.format("%s=%s", key, URLEncoder.encode(params.get(key), "utf-8")));
                pos++;
            }

            //补全请求地址
            String requestUrl = String.format("%s/%s?%s", BASE_URL, path, tempParams.toString());

            //创建一个请求
            Request request = newRequestBuilder().url(requestUrl).build();

            //创建一个Call
            final Call call = client.newCall(request);

            //执行请求
            Response response = call.execute();

            response.body().string();
        } catch (Exception e) {
            // Any failure ends here, including a network call made on the main thread, and is only
            // logged.
            EsLog.d(TAG, e.toString());
        }
    }

    /**
     * Post方式请求:
     *
     * @param path   请求URL路径
     * @param params 请求参数
     */
    private void sendPostBody(String path, HashMap<String, String> params) {
        try {
            StringBuilder tempParams = new StringBuilder();

            int pos = 0;
            for (String key : params.keySet()) {
                if (pos > 0) {
                    tempParams.append("&");
                }
                // Same encoding as sendGet, but the joined string, such as a=1&b=x+y, becomes the
                // request body with FORM_MEDIA_TYPE.
                tempParams.append(String.format("%s=%s", key, URLEncoder.encode(params.get(key), "utf-8")));
                pos++;
            }
            //补全请求地址
            String requestUrl = String.format("%s/%s", BASE_URL, path);
            String postBody = tempParams.toString();
            //生成请求体
            RequestBody body = RequestBody.create(FORM_MEDIA_TYPE, postBody);
            Request request = newRequestBuilder().url(requestUrl).post(body).build();
            Response response = client.newCall(request).execute();
            // Only a 2xx body is read and logged; other statuses produce no log line here.
            if (response.isSuccessful()) {
                EsLog.d(TAG, "response ----->" + response.body().string());
            }

        } catch (Exception e) {
            EsLog.d(TAG, e.toString());
        }
    }

    /**
     * 表单提交: RequestBody FormBody
     *
     * @param path   请求URL路径
     * @param params 请求参数
     */
    private void sendPostForm(String path, HashMap<String, String> params) {
        try {
            FormBody.Builder formBuilder = new FormBody.Builder();
            // FormBody encodes keys and values itself, so there is no URLEncoder step; a null
            // value throws inside add and is caught below.
            for (String key : params.keySet()) {
                formBuilder.add(key, params.get(key));
            }

            //得到表单实体
            FormBody formBody = formBuilder.build();
            //补全请求地址
            String requestUrl = String.format("%s/%s", BASE_URL, path);
            //生成请求
            Request request = newRequestBuilder()
                    .url(requestUrl)
                    .post(formBody)
                    .build();
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                EsLog.d(TAG, "response ----->" + response.body().string());
            }

        } catch (Exception e) {
            EsLog.d(TAG, e.toString());
        }
    }

    /**
     * Get方式请求:
     *
     * @param path     请求URL路径
     * @param params   请求参数
     * @param callback 回调函数
     */
    private <T> Call enqueueGet(String path, HashMap<String, String> params, final ResultCallback<T> callback) {
        StringBuilder tempParams = new StringBuilder();
        Call call = null;
        try {
            int pos = 0;
            for (String key : params.keySet()) {
                if (pos > 0) {
                    tempParams.append("&");
                }
                tempParams.append(String.format("%s=%s", key, URLEncoder.encode(params.get(key), "utf-8")));
                pos++;
            }
            EsLog.d(TAG, "tempParams == " + tempParams.toString());
            String requestUrl = null;
            // An empty parameter string leaves out the '?', so an empty map yields BASE_URL/path.
            if (TextUtils.isEmpty(tempParams.toString())) {//补全请求地址
                requestUrl = String.format("%s/%s", BASE_URL, path);
            } else {//补全请求地址
                requestUrl = String.format("%s/%s?%s", BASE_URL, path, tempParams.toString());
            }
            EsLog.d(TAG, "requestUrl == " + requestUrl);
            //创建一个请求
            Request request = newRequestBuilder().url(requestUrl).build();
            //创建一个Call
            call = client.newCall(request);
            //执行请求
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    notifyError("访问失败", callback);
                    EsLog.d(TAG, e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // 200, 400 and 500 get specific handling. Any other status is reported as
                    // a generic error.
                    if (response.code() == 200) {
                        String str = response.body().string();
                        EsLog.d(TAG, "response ----->" + str);
                        // The raw body text reaches the callback through an unchecked cast, so T
                        // should be String; any other type fails with ClassCastException once
                        // onSuccess receives it.
                        notifySuccess((T) str, callback);
                    } else if (response.code() == 400) {
                        EsLog.d(TAG, "参数错误 ----->" + response.body().string());
                        notifyError("参数错误", callback);
                    } else if (response.code() == 500) {
                        EsLog.d(TAG, "服务器内部错误 ----->" + response.body().string());
                        notifyError("服务器内部错误", callback);
                    } else {
                        // The other branches read the body with string(), which also closes it;
                        // this branch reads nothing, so it closes the response itself.
                        response.close();
                        notifyError("服务器访问错误", callback);
                    }

                }
            });
        } catch (Exception e) {
            EsLog.d(TAG, e.toString());
            // Build failures, such as a null params map, return null, and no callback is notified.
            return null;
        }
        return call;
    }

    /**
     * Post方式请求:
     *
     * @param path     请求URL路径
     * @param params   请求参数
     * @param callback 回调数据
     */
    private <T> Call enqueuePostBody(String path, HashMap<String, String> params, final ResultCallback<T> callback) {
        Call call = null;
        try {
            StringBuilder tempParams = new StringBuilder();

            int pos = 0;
            for (String key : params.keySet()) {
                if (pos > 0) {
                    tempParams.append("&");
                }
                tempParams.append(String.format("%s=%s", key, URLEncoder.encode(params.get(key), "utf-8")));
                pos++;
            }

            String postBody = tempParams.toString();

            //生成请求体
            RequestBody body = RequestBody.create(FORM_MEDIA_TYPE, postBody);

            //补全请求地址
            String requestUrl = String.format("%s/%s", BASE_URL, path);

            Request request = newRequestBuilder().url(requestUrl).post(body).build();

            //生成Call
            call = client.newCall(request);

            //执行请求
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    notifyError("访问失败", callback);

                    EsLog.d(TAG, e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Any 2xx status counts as success here, unlike enqueueGet, which accepts only
                    // exactly 200.
                    if (response.isSuccessful()) {
                        String str = response.body().string();
                        EsLog.d(TAG, "response ----->" + str);
                        notifySuccess((T) str, callback);
                    } else {
                        String errorResponse = response.body().string();
                        EsLog.d(TAG, "response ----->" + errorResponse);
                        if (!TextUtils.isEmpty(errorResponse)) {
                            // A non-empty error body is read as a JSON object with a "message"
                            // field; any other body is reported as a generic error.
                            try {
                                JSONObject jsonObject = JSONObject.parseObject(errorResponse);
                                // For example, {"message":"bad token"} gives onError("bad token"),
                                // while a JSON object without a message field gives onError(null).
                                notifyError(jsonObject.getString("message"), callback);
                            } catch (Exception e) {
                                notifyError("服务器访问错误", callback);
                            }
                        } else {
                            notifyError("服务器访问错误", callback);
                        }
                    }
                }
            });
        } catch (Exception e) {
            EsLog.d(TAG, e.toString());
            return null;
        }
        return call;
    }

    /**
     * 表单提交: RequestBody FormBody
     *
     * @param path     请求URL路径
     * @param params   请求参数
     * @param callback 回调函数
     */
    private <T> Call enqueuePostForm(String path, HashMap<String, String> params, final ResultCallback<T> callback) {
        Call call = null;
        try {
            //生成表单实体
            FormBody.Builder formBuilder = new FormBody.Builder();
            // Builds the same form body as sendPostForm; the response handling below matches
            // enqueuePostBody, including reading a message field from error bodies.
            for (String key : params.keySet()) {
                formBuilder.add(key, params.get(key));
            }
            FormBody formBody = formBuilder.build();

            //补全请求地址
            String requestUrl = String.format("%s/%s", BASE_URL, path);
            //生成请求
            Request request = newRequestBuilder()
                    .url(requestUrl)
                    .post(formBody)
                    .build();
            //生成Call
            call = client.newCall(request);
            //执行请求

            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    notifyError("访问失败", callback);

                    EsLog.d(TAG, e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String str = response.body().string();
                        EsLog.d(TAG, "response ----->" + str);
                        notifySuccess((T) str, callback);
                    } else {
                        String errorResponse = response.body().string();
                        EsLog.d(TAG, "response ----->" + errorResponse);
                        if (!TextUtils.isEmpty(errorResponse)) {
                            try {
                                JSONObject jsonObject = JSONObject.parseObject(errorResponse);
                                notifyError(jsonObject.getString("message"), callback);
                            } catch (Exception e) {
                                notifyError("服务器访问错误", callback);
                            }
                        } else {
                            notifyError("服务器访问错误", callback);
                        }
                    }
                }
            });
        } catch (Exception e) {
            EsLog.d(TAG, e.toString());
            return null;
        }
        return call;
    }

    /**
     * Every request built here carries a form Content-Type header, GETs included; for POSTs OkHttp
     * sets Content-Type from the body's media type, which replaces this value.
     */
    private Request.Builder newRequestBuilder() {
        return new Request.Builder().header("Content-Type", "application/x-www-form-urlencoded");
    }

    /**
     * Receives one outcome per request. The enqueue paths and download deliver it on the main
     * thread, while fetchContentLength delivers it on a worker thread.
     */
    public interface ResultCallback<T> {
        void onSuccess(T data);

        void onError(String message);
    }

    /**
     * Sends a plain GET on the shared client from a TaskExecutor worker and reports the body's
     * declared length as a string, such as "52480", or "-1" when the server gives none. The
     * callback runs on that worker thread, not through mainHandler. It receives "0" on an
     * unsuccessful status or an IOException. The result arrives only through the callback, because
     * this method returns null.
     */
    public <T> Call fetchContentLength(final String url, final ResultCallback<T> callback) {
        //创建一个请求
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Request request = new Request.Builder().url(url).build();
                try {
                    Response response = client.newCall(request).execute();
                    // An unsuccessful response is closed and reported as success with "0",
                    // like a network failure.
                    if (response != null && response.isSuccessful()) {
                        // The length comes from the response headers; the body is closed without
                        // being read.
                        long contentLength = response.body().contentLength();
                        response.close();
                        callback.onSuccess((T) (contentLength + ""));
                    } else if (response != null) {
                        response.close();
                        callback.onSuccess((T) "0");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onSuccess((T) "0");
                }
            }
        });

        return null;
    }

    /**
     * Posts to the main thread, where a null callback is skipped, so callers may pass null.
     */
    private <T> void notifyError(final String message, final ResultCallback<T> callback) {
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
     * Same main-thread posting and null handling as notifyError, carrying the success value
     * instead.
     */
    private <T> void notifySuccess(final T data, final ResultCallback<T> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }
        });
    }


    /**
     * Posted once per read chunk during download, so the main queue receives one message for each
     * chunk of up to 1024 bytes.
     */
    private <T> void notifyProgress(final long total, final long current, final ProgressCallback<T> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onProgress(total, current);
                }
            }
        });
    }

    /**
     * Download
     *
     * @param url        下载连接
     * @param fileDir    存储下载文件的目录
     * @param startPoint 开始点
     */
    public <T> void download(final String fileName, final String url, final String fileDir, final long startPoint, final ProgressCallback<T> callback) {
        // Each download builds its own client with 60-second timeouts and freshly built common
        // parameters, so its ts and vc reflect this call rather than the time the shared client
        // was built.
        CommonParamsInterceptor commonParams = buildCommonParams(context);
        final OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(commonParams)
                .addInterceptor(new LoggingInterceptor())
                .build();
        // File setup and call creation run on a TaskExecutor worker; the response is then handled
        // on an OkHttp thread through enqueue.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                //创建一个Request
                Request request = new Request.Builder()
                        .header("RANGE", "bytes=" + startPoint + "-")
                        .url(url)
                        .build();

                //创建一个Call
                final Call call = client.newCall(request);

                final File file = new File(fileDir, fileName);
                File dir = file.getParentFile();
                // Missing parent directories and the file are created first so RandomAccessFile
                // can open it; a createNewFile failure is only printed.
                if (!dir.exists()) dir.mkdirs();
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                //执行请求
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        //请求失败回调
                        Log.d(TAG, e.toString());
                        notifyError("下载失败", callback);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A non-2xx status closes the response and reports failure without
                        // touching the file.
                        if (!response.isSuccessful()) {
                            response.close();
                            notifyError("下载失败", callback);
                            return;
                        }
                        long total = startPoint;
                        InputStream inputStream = null;
                        RandomAccessFile randomAccessFile = null;
                        try {
                            long current = startPoint;
                            // total is the full file size, the remaining length plus startPoint,
                            // so 10000 + 4096 = 14096. If the server gives no length,
                            // contentLength is -1 and total becomes startPoint - 1.
                            total = response.body().contentLength() + total;
                            EsLog.d(TAG, "total------>" + total);
                            EsLog.d(TAG, "startPoint----->" + startPoint);
                            inputStream = response.body().byteStream();
                            randomAccessFile = new RandomAccessFile(file, "rw");
                            // Writing starts at startPoint and overwrites from there; bytes beyond
                            // the last written position are not truncated.
                            randomAccessFile.seek(startPoint);
                            byte[] buf = new byte[1024];
                            int len;
                            // Each read returns at most 1024 bytes, and current climbs from
                            // startPoint toward total as progress is posted after each write.
                            while ((len = inputStream.read(buf)) != -1) {
                                current += len;
                                randomAccessFile.write(buf, 0, len);
                                EsLog.d(TAG, "current------>" + current);
                                notifyProgress(total, current, callback);
                            }
                            response.body().close();
                            // The File is passed as T by an unchecked cast, so download callers
                            // should use File for T.
                            notifySuccess((T) file, callback);
                        } catch (IOException e) {
                            // On a failed read, the bytes already written stay in the file.
                            EsLog.d(TAG, e.toString());
                            notifyError("下载失败", callback);
                        } finally {
                            // Both streams are closed whether the copy finished or failed; a
                            // failure while closing is only logged.
                            try {
                                if (inputStream != null) {
                                    inputStream.close();
                                }
                                if (randomAccessFile != null) {
                                    randomAccessFile.close();
                                }
                            } catch (IOException e) {
                                EsLog.d(TAG, e.toString());
                            }

                        }
                    }
                });
            }
        });
    }

    /**
     * Extends ResultCallback so download can report its final File or an error through the same
     * notifySuccess and notifyError paths it uses for progress.
     */
    public interface ProgressCallback<T> extends ResultCallback<T> {
        void onProgress(long total, long current);
    }
}
