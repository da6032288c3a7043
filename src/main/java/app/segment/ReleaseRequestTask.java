package app.segment;

import com.solvavo.vmintf.KonyJSVM;

/*
 * A task to return the malloced memory to vm
 */
final class ReleaseRequestTask implements Runnable {

    private HttpClientRequest request;

    /**
     * Constructor
     */
    ReleaseRequestTask(HttpClientRequest request) {
        this.request = request;
    }

    /*
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
    	HttpClientRequest.access$3300(this.request);
        // Disposes the request's persistent VM handle. This task and ReleaseRequestAltTask differ
        // only in which method is then passed 0L.
        KonyJSVM.disposePersistent(this.request.jsHandle);
        HttpClientRequest.access$3000(this.request,
                0L);
    }
}
