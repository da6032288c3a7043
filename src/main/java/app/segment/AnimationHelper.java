package app.segment;

/**
 * The pull-to-refresh binding of a scrolling widget, as AnimatedFormView drives it: A is a pull
 * past the top, B a push past the bottom, C and D their releases. isFlagX tells whether the widget
 * wants that event; fireFlagXEvent raises it; clearPendingOffset drops a request raised but not
 * yet acted on.
 */
public interface AnimationHelper {
	boolean isFlagA();

	boolean isFlagB();

	boolean isFlagC();

	boolean isFlagD();

	void fireFlagAEvent();

	void fireFlagBEvent();

	void fireFlagCEvent();

	void fireFlagDEvent();

	void clearPendingOffset();
}
