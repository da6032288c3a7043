package app.segment;

import com.solvavo.vmintf.KonyJSVM;

/*
 * A task to return the malloced memory to vm
 */
final class ReleaseUrlConnRequestAltTask implements Runnable {

    private UrlConnectionRequest request;

    /**
     * Constructor
     */
    ReleaseUrlConnRequestAltTask(UrlConnectionRequest request) {
        this.request = request;
    }

    /*
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
    	UrlConnectionRequest.access$3100(this.request);
        // Disposes the request's persistent VM handle. This task and ReleaseUrlConnRequestTask
        // differ only in which method is then passed 0L.
        KonyJSVM.disposePersistent(this.request.jsHandle);
        UrlConnectionRequest.access$3300(this.request,0L);
    }
}
