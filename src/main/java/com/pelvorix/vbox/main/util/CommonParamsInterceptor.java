/*
 * An OkHttp interceptor that rebuilds each request's URL with a fixed set of query parameters. The
 * Builder gathers the parameters, and intercept appends them on every call before passing the
 * request down the chain.
 */
package com.pelvorix.vbox.main.util;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the common parameters to the query of every request.
 */
public class CommonParamsInterceptor implements Interceptor {
    private final Map<String, String> params;

    private CommonParamsInterceptor(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl.Builder url = request.url().newBuilder();
        // addQueryParameter appends, so a name already in the URL ends up with a second value
        // instead of being replaced. For example, ?a=1 plus a=2 gives ?a=1&a=2.
        for (Map.Entry<String, String> param : params.entrySet()) {
            url.addQueryParameter(param.getKey(), param.getValue());
        }
        // Only the URL changes; the method, headers and body are carried over by newBuilder.
        return chain.proceed(request.newBuilder().url(url.build()).build());
    }

    public static class Builder {
        /**
         * A LinkedHashMap, so parameters reach the URL in the order they were first added.
         */
        private final Map<String, String> params = new LinkedHashMap<String, String>();

        public Builder addParams(Map<String, String> params) {
            // When a key repeats across calls, the later value replaces the earlier one but keeps
            // the key's first position.
            this.params.putAll(params);
            return this;
        }

        public CommonParamsInterceptor build() {
            return new CommonParamsInterceptor(params);
        }
    }
}
