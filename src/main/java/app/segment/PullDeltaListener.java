package app.segment;

/** A scrolling container that may take its content's size: then it is not given a fixed one. */
public interface PullDeltaListener {
	boolean isWrapContent();
}
