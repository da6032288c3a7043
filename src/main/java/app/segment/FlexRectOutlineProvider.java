package app.segment;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Outline of a rounded rectangle covering the padded view bounds.
 */
public final class FlexRectOutlineProvider extends ViewOutlineProvider {

    private Rect padding;
    private int radius;

    public FlexRectOutlineProvider(Rect insets, int border) {
        super();
        padding = insets;
        radius = border;
    }

    /**
     * Sets a rounded rectangle with no alpha as the outline.
     *
     * @param view The view the outline is for
     * @param viewOutline The outline to populate.
     */
    @Override
    public final void getOutline(View view, Outline viewOutline) {
        // After padding these act as the right and bottom edges, not sizes. For 200x200 with
        // padding 10 on every side, the rect is 10,10 to 190,190.
        int width = view.getWidth();
        int height = view.getHeight();

        int left = 0;
        int top = 0;
        if (padding != null) {
            left += padding.left;
            top += padding.top;
            width -= padding.right;
            height -= padding.bottom;
        }

        // Radius is used as given, and 0 gives square corners.
        viewOutline.setRoundRect(left, top, width, height, radius);

        viewOutline.setAlpha(0.0f);
    }
}
