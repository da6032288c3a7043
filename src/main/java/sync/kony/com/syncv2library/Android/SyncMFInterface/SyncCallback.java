package sync.kony.com.syncv2library.Android.SyncMFInterface;

/**
 * The caller's callback for a sync operation.
 */
public interface SyncCallback {

    void onSuccess(Object result);

    void onFailure(Object error);
}
