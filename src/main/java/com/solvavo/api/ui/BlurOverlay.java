/*
 * Manages one blur layer per instance: a view, added to a parent layout, that paints a blurred and
 * tinted copy of a target view. showBlur puts the layer directly after a given view in that view's
 * parent. addBlur appends it to a ConstraintLayout, blurs that whole layout and adds one to
 * BlurRegistry.blurCount. removeBlur and detachBlur take the layer out and free its RenderScript
 * objects, and placing a new layer first removes and frees the old one. The layer draws the target
 * into a half-size bitmap, blurs it with RenderScript's blur intrinsic and scales it back up, then
 * skips further captures until invalidateBlur clears its flag.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;

import app.segment.ConstraintLayout;

public final class BlurOverlay {
    /**
     * The one layer this overlay owns; null before the first placement and after removeBlur or
     * detachBlur.
     */
    private BlurView blurView = null;
    private View blurTarget = null;
    /**
     * Parent the layer was last added to; detachBlur and a new placement remove the old layer from
     * here.
     */
    private ViewGroup blurParent = null;
    /**
     * Stays Integer.MAX_VALUE until showBlur stores a value, and addBlur reuses whatever value is
     * current.
     */
    private int zIndex = Integer.MAX_VALUE;


    /**
     * Places a blur view on top of the given view, right after it in its parent.
     *
     * @param view   The view which needs to be blurred.
     * @param amount The amount of blur that needs to be applied to the view
     * @param zindex The z-index given to the blur view
     */
    final void showBlur(final View view, final float amount, int zindex) {
        zIndex = zindex;
        final ViewGroup parentLayout = (ViewGroup) view.getParent();
        // An existing layer is taken out of its old parent and its RenderScript objects freed
        // before the new layer is built.
        if (blurView != null) {
            blurParent.removeView(blurView);
            blurView.release();
        }
        blurView = new BlurView(KonyMain.getActivityContext());
        blurTarget = view;
        blurParent = parentLayout;
        /* The blur radius is a quarter of the requested amount */
        blurView.setBlurRadius(amount / 4);
        blurView.setTargetView(blurTarget);
        ConstraintLayout.ChildLayoutParams layoutParams = new ConstraintLayout.ChildLayoutParams(0, 0);
        layoutParams.zIndex = zIndex;
        blurView.setLayoutParams(layoutParams);
        // Add the blur view to the parent layout
        parentLayout.addView(blurView, parentLayout.indexOfChild(view) + 1);
        // Each method here that changes the parent's children clears this list afterwards when the
        // parent is a ConstraintLayout.
        if (blurParent instanceof ConstraintLayout) {
            ((ConstraintLayout) blurParent).cachedChildren.clear();
        }
        blurTarget.forceLayout();
    }

    /**
     * Removes the layer from the given layout, not the stored parent, and lowers the registry
     * count only when a layer existed.
     */
    public final void removeBlur(ConstraintLayout parentLayout) {
        if (blurView != null) {
            parentLayout.removeView(blurView);
            blurView.release();
            blurView = null;
            parentLayout.cachedChildren.clear();
            BlurRegistry.blurCount--;
        }
    }

    public final void addBlur(ConstraintLayout parentLayout, float radius) {
        if (blurView != null) {
            blurParent.removeView(blurView);
            blurView.release();
            BlurRegistry.blurCount--;
        }

        blurView = new BlurView(KonyMain.getActivityContext());
        blurParent = parentLayout;

        // The blur radius is a quarter of the requested amount
        blurView.setBlurRadius(radius / 4);
        // The target is the layout itself, so the layer blurs what that layout draws, including
        // its other children.
        blurView.setTargetView(parentLayout);
        ConstraintLayout.ChildLayoutParams params = new ConstraintLayout.ChildLayoutParams(0, 0);
        params.zIndex = zIndex;
        blurView.setLayoutParams(params);

        // Added without an index, so the layer becomes the layout's last child.
        parentLayout.addView(blurView);

        parentLayout.cachedChildren.clear();

        BlurRegistry.blurCount++;
    }

    /**
     * Requires a live layer; with none, this throws a NullPointerException.
     */
    final void layoutBlur(int l, int t, int r, int b) {
        blurView.layout(l, t, r, b);
    }

    final void invalidateBlur() {
        // Only clears the flag; the layer captures again on its next draw pass, which this method
        // does not request.
        blurView.drawing = false;
    }

    /**
     * Works like removeBlur but uses the stored parent and leaves BlurRegistry.blurCount
     * unchanged.
     */
    final void detachBlur() {
        if (blurView != null) {
            blurParent.removeView(blurView);
            blurView.release();
            blurView = null;
            if (blurParent instanceof ConstraintLayout) {
                ((ConstraintLayout) blurParent).cachedChildren.clear();
            }
        }
    }

    public final BlurView getBlurView() {
        return blurView;
    }

    public final class BlurView extends View {

        private Bitmap downsampled;
        private Canvas downsampledCanvas;
        private int downsampleFactor;
        private int overlayColor = Color.parseColor("#227F7F7F"); // semi-transparent grey tint
        private int backgroundColor;
        /**
         * Set once a snapshot has been painted and while the target is being drawn into the
         * bitmap; onDraw skips capturing while it is true.
         */
        public boolean drawing = false;

        private RenderScript renderScript;
        private ScriptIntrinsicBlur blurScript;
        private Allocation inputAllocation;
        private Allocation outputAllocation;

        private View targetView;

        public BlurView(Context context) {
            super(context);

            renderScript = RenderScript.create(context);
            // U8_4 matches the four 8-bit channels of the ARGB_8888 bitmaps passed to blurBitmap.
            blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            downsampleFactor = 2;
            backgroundColor = overlayColor;
        }

        public final Bitmap blurBitmap(Bitmap bitmap) {
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            if (output == null) {
                return null;
            }
            // Allocations are built on each call and destroyed before it returns, so the fields
            // hold no live allocation between calls.
            inputAllocation = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            outputAllocation = Allocation.createTyped(renderScript, inputAllocation.getType());

            inputAllocation.copyFrom(bitmap);
            blurScript.setInput(inputAllocation);
            blurScript.forEach(outputAllocation);
            outputAllocation.copyTo(output);
            inputAllocation.destroy();
            outputAllocation.destroy();

            return output;
        }

        private void release() {
            // The script is destroyed before the RenderScript context that made it; after this the
            // view can no longer blur.
            blurScript.destroy();
            renderScript.destroy();
        }

        @Override
        protected final void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
        }

        public final void setTargetView(View view) {
            this.targetView = view;
        }

        @Override
        protected final void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (!drawing) {

                if (targetView != null) {

                    // A measured size of 301 by 201 gives a 150 by 100 bitmap, painted back at 300
                    // by 200; a side under 2 gives zero, which createBitmap rejects with an
                    // exception.
                    int width = targetView.getMeasuredWidth();
                    int height = targetView.getMeasuredHeight();

                    // Draw the target at reduced size, blur it, then scale it back up
                    downsampled = Bitmap.createBitmap(width / downsampleFactor,
                            height / downsampleFactor, Bitmap.Config.ARGB_8888);

                    boolean success = false;
                    if (downsampled == null) {
                        success = false;
                    } else {
                        downsampledCanvas = new Canvas(downsampled);
                        // Scaling by one half lets the target draw in its own coordinates yet fit
                        // inside the half-size bitmap.
                        downsampledCanvas.scale(1f / (float) downsampleFactor, 1f / (float) downsampleFactor);
                        success = true;
                    }

                    if (success) {
                        // Set before the target draws because in addBlur the target is the parent
                        // holding this view, so this view's nested onDraw returns at once instead
                        // of recursing.
                        drawing = true;
                        targetView.draw(downsampledCanvas);
                        Bitmap blurred = blurBitmap(downsampled);
                        canvas.save();
                        // Scaling by the factor undoes the downsampling, so the blurred bitmap
                        // covers the target's full measured area.
                        canvas.scale(downsampleFactor, downsampleFactor);
                        canvas.drawBitmap(blurred, 0, 0, null);
                        canvas.restore();
                    }

                    // The tint is painted even when no snapshot could be taken.
                    canvas.drawColor(backgroundColor);
                }
            }
        }

        @Override
        protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
        }

        /**
         * ScriptIntrinsicBlur accepts radii above 0 and up to 25 and throws for any other value.
         */
        public final void setBlurRadius(float dimension) {
            blurScript.setRadius(dimension);
        }
    }
}
