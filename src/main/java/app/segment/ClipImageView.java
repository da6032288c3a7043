/*
 * ImageView that draws only the part of its image inside a clip rectangle, which
 * SlideSwapAnimation moves on each frame.
 */
package app.segment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.ImageView;

public final class ClipImageView extends ImageView {
    /**
     * Starts empty, so nothing is drawn until a setClipRect call has been accepted.
     */
    private final Rect clipBounds = new Rect();

    public ClipImageView(Context context) {
        super(context);
    }

    /**
     * Calls are dropped while there is no drawable or the view has no size yet.
     */
    public final void setClipRect(int left, int top, int right, int bottom) {
        if(this.getDrawable() == null) {
            return;
        }

        int w = this.getWidth();
        int h = this.getHeight();
        if(w > 0 && h > 0) {
            this.clipBounds.set(left, top, right, bottom);
            this.invalidate();
        }
    }

    protected final void onDraw(Canvas canvas) {
        canvas.clipRect(this.clipBounds);
        super.onDraw(canvas);
    }
}
