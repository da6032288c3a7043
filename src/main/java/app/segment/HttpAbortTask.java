package app.segment;

/*
 * A task to abort Http request.
 */
final class HttpAbortTask implements Runnable {

    private HttpClientRequest request;

    /**
     * Constructor
     */
    HttpAbortTask(HttpClientRequest request) {
        this.request = request;
    }

    /*
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        // The abort is skipped when activeRequest has not been set.
        if (request.activeRequest != null) {
            request.activeRequest.abort();
        }
    }
}
