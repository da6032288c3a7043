package widgets;

/** A layout that fits itself into the height its parent has left for it. */
public interface DynamicHeightLayout {
	void setAvailableHeight(int height);
}
