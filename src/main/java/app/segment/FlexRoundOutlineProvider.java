/*
 * Outline provider that fits a rounded shape into the view's bounds minus optional padding. The
 * shape is centred on the padded area and sized by that area's shorter side. A radius of 0 means
 * half the shorter side, which gives a circle or a pill.
 */
package app.segment;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Outline of a rounded shape centered by the shorter side of the
 * padded view bounds.
 */
public final class FlexRoundOutlineProvider extends ViewOutlineProvider {

    private Rect padding;
    private int radius;

    public FlexRoundOutlineProvider(Rect insets, int border) {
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
        int right = view.getWidth();
        int bottom = view.getHeight();

        int left = 0;
        int top = 0;
        if (padding != null) {
            left += padding.left;
            top += padding.top;
            right -= padding.right;
            bottom -= padding.bottom;
        }

        // These are the sizes of the padded area, because right and bottom were already reduced by
        // the padding; the halves use integer division, so a width of 101 gives 50.
        int width = right - left;
        int height = bottom - top;

        int half_dx0 = width / 2;
        int half_dy0 = height / 2;
        int cx = left + half_dx0;
        int cy = top + half_dy0;
        int border;

        // Example: a padded area 100 wide and 200 high with radius 0 gives centre 50,100 and an
        // outline 0..100 by 50..150 with corner 50, a circle. With radius 30 it shrinks to 20..80
        // by 70..130.
        if (width < height) {
            if ((radius != 0) && (radius <= half_dx0)) {
                border = radius;
                left = cx - border;
                right = cx + border;
            } else {
                border = half_dx0;
            }
            top = cy - border;
            bottom = cy + border;
        } else if (width > height) {
            if ((radius != 0) && (radius <= half_dy0)) {
                border = radius;
                top = cy - border;
                bottom = cy + border;
            } else {
                border = half_dy0;
            }
            left = cx - border;
            right = cx + border;
        } else {
            // A square area keeps its full padded bounds and uses the set radius, or half the side
            // when the radius is 0.
            border = (radius != 0) ? radius : half_dx0;
        }

        viewOutline.setRoundRect(left, top, right, bottom, border);

        // An outline alpha of 0 means the view casts no shadow from this outline.
        viewOutline.setAlpha(0.0f);
    }
}
