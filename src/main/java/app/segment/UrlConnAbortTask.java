package app.segment;

/*
 * A task to abort UrlConnection.
 */
final class UrlConnAbortTask implements Runnable {

    private HttpRequest request;

    /**
     * Constructor
     */
    UrlConnAbortTask(HttpRequest request) {
        this.request = request;
    }

    /*
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        // No null check here, so the request must be non-null when the task runs.
        request.abort();
    }
}
