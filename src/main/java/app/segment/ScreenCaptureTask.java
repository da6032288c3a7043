/*
 * Runs on the main thread to draw the activity's whole root view into a bitmap and cut out the
 * given rectangle. It passes the result back through a caller-owned one-element array, which the
 * caller reads after the task finishes.
 */
package app.segment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

final class ScreenCaptureTask implements Runnable {

    private Bitmap[] out;
    private Rect rect;
    ScreenCaptureTask(KonyImage image, Rect rect, Bitmap[] out) {
        this.rect = rect;
        this.out = out;
    }

    @Override
    public final void run() {
        try {
            // The rect holds corner coordinates, so width and height are differences: (10,
            // 20)-(110, 70) gives 100x50.
            final int width = this.rect.right - this.rect.left;
            final int height = this.rect.bottom - this.rect.top;
            View view = KonyMain.getActivityContext().getWindow().getDecorView()
                    .getRootView();

            final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(),
                    view.getHeight(), Bitmap.Config.ARGB_8888);

            final Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
            this.out[0] = Bitmap.createBitmap(bitmap,
                    this.rect.left, this.rect.top,
                    width, height);
        } catch (OutOfMemoryError oome) {
            KonyApplication.getLogger().log(2, "Image", "OutOfMemoryError");
            this.out[0] = null;

        } catch (final Exception e) {
            KonyApplication.getLogger().log(2, "Image", e.getMessage());
            this.out[0] = null;
        }
    }
}
