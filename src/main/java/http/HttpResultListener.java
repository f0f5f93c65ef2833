package http;

/**
 * Receives one request's answer: the body on success (code -1, errMsg null), or a null body with
 * the failure's code and message. params are the flags given to RequestBuilder.params(...).
 */
public interface HttpResultListener {
    void onHttpResult(String result, int code, String[] params, String errMsg);
}
