/*
 * Assembles a POST through a chained Builder whose setters each return the same Builder. build()
 * reads the URL, params, retry count and callback, and a callback must be set before build()
 * because build() calls onStart directly.
 */
package errors;

import app.net.RetryHttpPost;

import http.HttpCallback;
import http.HttpParams;

/**
 * A request, sent by its Builder's build(): onStart runs on the caller's thread, then
 * RetryHttpPost posts the params' JSON on a background thread.
 */
public class HttpRequest {

    public static class Builder {
        private String url;
        /**
         * Starts as an empty HttpParams, so build() without params() sends the JSON of no fields.
         */
        private HttpParams params = new HttpParams();
        private Object body;
        private HttpCallback callback;
        private RetryPolicy retryPolicy;
        /**
         * Stays 0 when retryCount is never called.
         */
        private int retryCount;
        private String tag;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder params(HttpParams params) {
            this.params = params;
            return this;
        }

        public Builder body(Object body) {
            this.body = body;
            return this;
        }

        public Builder callback(HttpCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder retryPolicy(RetryPolicy retryPolicy) {
            this.retryPolicy = retryPolicy;
            return this;
        }

        /**
         * RetryHttpPost's iteration count: 1 allows one retry.
         */
        public Builder retryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public void build() {
            callback.onStart();
            // The params are serialized before the thread starts, so changes to them after build()
            // do not alter what is sent.
            final String content = params.getJsonObject().toJSONString();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each build() starts a thread of its own, and nothing here joins or cancels
                    // it.
                    RetryHttpPost.postWithRetry(url, content, retryCount, callback);
                }
            }).start();
        }
    }
}
