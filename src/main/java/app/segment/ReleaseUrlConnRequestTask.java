package app.segment;

import com.solvavo.vmintf.KonyJSVM;

/*
 * A task to return the malloced memory to vm
 */
final class ReleaseUrlConnRequestTask implements Runnable {

    private UrlConnectionRequest request;

    /**
     * Constructor
     */
    ReleaseUrlConnRequestTask(UrlConnectionRequest request) {
        this.request = request;
    }

    /*
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
    	UrlConnectionRequest.access$3100(this.request);
        // Disposes the request's persistent VM handle. This task and ReleaseUrlConnRequestAltTask
        // differ only in which method is then passed 0L.
        KonyJSVM.disposePersistent(this.request.jsHandle);
        UrlConnectionRequest.access$3000(this.request,0L);
    }
}
