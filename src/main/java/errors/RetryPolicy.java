package errors;

/**
 * Timeout and retry settings handed to a request.
 */
public class RetryPolicy {
    private final int timeoutMs;
    private final int maxRetries;
    private final float backoffMultiplier;

    public RetryPolicy(int timeoutMs, int maxRetries, float backoffMultiplier) {
        this.timeoutMs = timeoutMs;
        this.maxRetries = maxRetries;
        this.backoffMultiplier = backoffMultiplier;
    }
}
