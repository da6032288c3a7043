package app.segment;

import java.util.concurrent.TimeUnit;

/*
 * A task to close idle connections.
 */
final class IdleConnectionCloseTask implements Runnable {

    /**
     * Constructor
     */
    IdleConnectionCloseTask() {
    }

    /*
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        // An idle time of zero closes every connection that is currently idle, not just long-idle
        // ones.
        HttpClientRequest.connectionManager.closeIdleConnections(
                        0,
                        TimeUnit.MILLISECONDS);
    }
}
