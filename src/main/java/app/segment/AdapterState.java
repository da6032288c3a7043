package app.segment;

/**
 * A list's drag-to-reorder state, as ReorderTouchCallback and the list's touch handling drive it:
 * phase 0 a drag may start at a position, 1 the dragged row moves over another, 2 it is dropped.
 */
public interface AdapterState {
	boolean isDraggable(int position);

	/** -1 no drag, else the phase last given to onDragStart. */
	int getDragState();

	/** The phase starts; position is where the drag started, target where the row is now (-1: none). */
	void onDragStart(int phase, int position, int target);

	void onDragEvent(int phase, int from, int to);
}
