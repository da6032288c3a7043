package sync.kony.com.syncv2library.Android.Constants;

/**
 * What a record's change-type column holds: a base ORM action, or a deferred one that is turned
 * into its base action when the record is marked for upload.
 */
public enum SDKObjectRecordAction {
    create(0, 0),
    update(1, 1),
    delete(2, 2),
    deferredcreate(10, 0),
    deferredupdate(11, 1),
    deferreddelete(12, 2),
    deferedAndDontTrackIntermediateUpdates(13, 1);

    private final int actionCode;

    private final int baseActionCode;

    SDKObjectRecordAction(int actionCode, int baseActionCode) {
        this.actionCode = actionCode;
        this.baseActionCode = baseActionCode;
    }

    public int getActionCode() {
        return actionCode;
    }

    public int getBaseActionCode() {
        return baseActionCode;
    }
}
