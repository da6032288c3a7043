package sync.kony.com.syncv2library.Android.Logger;

import com.solvavo.android.KonyApplication;

/**
 * The sync library's logger; each message is tagged with the class that logs it.
 */
public final class SyncLogger {

    private static final SyncLogger INSTANCE = new SyncLogger();

    private SyncLogger() {
    }

    public static SyncLogger getSharedInstance() {
        return INSTANCE;
    }

    public void logDebug(String className, String msg) {
        KonyApplication.getLogger().log(0, className, msg);
    }

    public void logWarning(String className, String msg) {
        KonyApplication.getLogger().log(3, className, msg);
    }
}
