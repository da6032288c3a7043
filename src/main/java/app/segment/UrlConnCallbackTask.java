/*
 * Runs a script callback with the request as its only argument, as a Runnable that can be posted
 * to another thread. Any exception, including a callback that is not a Function, is logged under
 * the KonyHttpRequestURLConn tag and not rethrown.
 */
package app.segment;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.Function;

/*
 * A task to call the callback function with the request.
 */
final class UrlConnCallbackTask implements Runnable {

    private Object callback;

    private HttpRequest request;

    UrlConnCallbackTask(HttpRequest request, Object callback) {
        this.request = request;
        this.callback = callback;
    }

    /*
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        try {
            Function function = (Function) callback;
            function.execute(new Object[] { request });
        } catch (Exception e) {
            KonyApplication.getLogger().log(2, "KonyHttpRequestURLConn", Log.getStackTraceString(e)); //$NON-NLS-1$
        }
    }
}
