/*
 * Logs each exchange that passes through this interceptor: the request URL, connection and headers
 * before proceeding, then the response URL, body text, elapsed time and headers. The response is
 * returned unchanged.
 */
package com.pelvorix.vbox.main.util;

import com.pelvorix.vbox.helper.utils.EsLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class LoggingInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        long t1 = System.nanoTime();//请求发起的时间
        EsLog.d("okhttp", String.format("发送请求 %s on %s%n%s",
                request.url(), chain.connection(), request.headers()));

        Response response = chain.proceed(request);

        long t2 = System.nanoTime();//收到响应的时间

        // peekBody copies at most 1 MiB without consuming the real body, so callers can still read
        // the response afterwards.
        ResponseBody responseBody = response.peekBody(1024 * 1024);

        EsLog.d("okhttp", String.format("接收响应: [%s] %n返回json:【%s】 %.1fms%n%s",
                response.request().url(),
                responseBody.string(),
                (t2 - t1) / 1e6d,
                response.headers()));

        return response;
    }
}
