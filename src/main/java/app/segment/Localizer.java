package app.segment;

import android.content.Context;

/**
 * The app's texts by key: a key such as "platform.web.geolocation.alert.title" is the app's string
 * resource of that name with '.' read as '_'; a key without a resource stands for itself.
 */
public final class Localizer {
	private static Localizer instance;
	private final Context context;

	private Localizer(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized Localizer getInstance(Context context) {
		if (instance == null) {
			instance = new Localizer(context);
		}
		return instance;
	}

	/** args[0] is the key; non-string keys come back as they are. */
	public Object getLocalizedString(Object[] args) {
		Object key = args.length > 0 ? args[0] : null;
		if (!(key instanceof String)) {
			return key;
		}
		int id = context.getResources().getIdentifier(((String) key).replace('.', '_'), "string", context.getPackageName());
		return id != 0 ? context.getString(id) : key;
	}
}
