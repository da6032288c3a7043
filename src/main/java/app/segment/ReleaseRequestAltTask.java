package app.segment;

import com.solvavo.vmintf.KonyJSVM;

/*
 * A task to return the malloced memory to vm
 */
final class ReleaseRequestAltTask implements Runnable {

    private HttpClientRequest request;

    /**
     * Constructor
     */
    ReleaseRequestAltTask(HttpClientRequest request) {
        this.request = request;
    }

    /*
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
    	HttpClientRequest.access$3300(this.request);
        // Disposes the request's persistent VM handle. This task and ReleaseRequestTask differ
        // only in which method is then passed 0L.
        KonyJSVM.disposePersistent(this.request.jsHandle);
        HttpClientRequest.access$3200(this.request,
                0L);
    }
}
