package app.segment;

/** A widget's size when the script gives none: the configured default (ConfigReader.getLong). */
public interface DefaultSizeProvider {
	long getDefaultWidth();

	long getDefaultHeight();
}
