package app.segment;

/** Settings the runtime reads: network options, and the default sizes of widgets. */
public final class ConfigReader {

	// ---- network settings ----

	// ---- widget default sizes ----

}
