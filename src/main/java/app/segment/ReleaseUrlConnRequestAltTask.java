package app.segment;

import com.solvavo.vmintf.KonyJSVM;

/*
 * A task to return the malloced memory to vm
 */
final class ReleaseUrlConnRequestAltTask implements Runnable {

    private HttpRequest request;

    /**
     * Constructor
     */
    ReleaseUrlConnRequestAltTask(HttpRequest request) {
        this.request = request;
    }

    /*
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
    	this.request.completeUpload();
        // Disposes the request's persistent VM handle and clears it, as ReleaseUrlConnRequestTask does.
        KonyJSVM.disposePersistent(this.request.jsHandle);
        this.request.releaseJsHandle();
    }
}
