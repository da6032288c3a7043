/*
 * Hands a prepared Android Message to a newly created KonyJavaScriptVM for dispatch, as a Runnable
 * that can be posted to another thread. Exceptions from creating the VM or dispatching are logged
 * under the KonyHttpRequestURLConn tag and swallowed.
 */
package app.segment;

import android.os.Message;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.vmintf.KonyJavaScriptVM;

/*
 * A task to hand a message to the JavaScript VM.
 */
final class UrlConnMessageTask implements Runnable {

    private Message message;

    UrlConnMessageTask(HttpRequest request, Message message) {
        this.message = message;
    }

    /*
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        try {
            KonyJavaScriptVM javaScriptVM = new KonyJavaScriptVM();
            javaScriptVM.dispatchMessage(message);
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, "KonyHttpRequestURLConn", Log.getStackTraceString(e)); //$NON-NLS-1$
        }
    }
}
