package sync.kony.com.syncv2library.Android.Constants;

/**
 * The tables kept for an object: its records (Main) and their change history (History).
 */
public enum TableType {
    Main,
    History
}
