package app.segment;

/** String checks shared by the runtime. */
public final class StringUtils {

	/** True for null and "". */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
