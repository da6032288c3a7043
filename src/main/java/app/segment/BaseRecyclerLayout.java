package app.segment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Layout manager base that records whether a layout pass has finished; subclasses supply the
 * animation, notification and selection hooks.
 */
public abstract class BaseRecyclerLayout extends RecyclerView.LayoutManager {
    public boolean autoMeasure;
    /**
     * Stays false until the first completed layout pass; nothing here resets it.
     */
    boolean layoutCompleted = false;

    abstract void detachChildView(View view);

    abstract void applyStyleA(FlexContainer.EdgeCallback callback);

    abstract void applyStyleB(FlexContainer.ItemListener listener);

    abstract void animateRange(long start, long count);

    abstract void animateMove(long from, long to);

    abstract void animateFade(long start, long count);

    abstract void clearAnimations();

    abstract void notifyMoved(int from, int to);

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        // Set before delegating so the flag is already true for anything the superclass call
        // triggers.
        layoutCompleted = true;
        super.onLayoutCompleted(state);
    }

    abstract void notifyRangeChanged(int start, int count);

    abstract boolean isEnabledA();

    abstract boolean isEnabledB();

    abstract boolean isEnabledC();

    abstract boolean isEnabledD();

    abstract void updateSelection();

    abstract int getSpanCount();

    abstract int getSpacing();

    abstract int getOrientation2();

    abstract boolean isFocusable();

    abstract boolean isVisible();
}
