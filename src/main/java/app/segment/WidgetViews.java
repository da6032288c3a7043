package app.segment;

/** Kinds of widget view that the image snapshot treats apart. */
final class WidgetViews {

	/**
	 * A view that keeps its drawing in a drawing cache: a snapshot copies the cache instead of
	 * drawing the view again.
	 */
	interface CachedDrawingView {
	}
}
