/*
 * Animation that wipes between two ClipImageViews by moving the clip of each on every frame, so
 * one image covers more of the frame as the other covers less. applyTransformation picks the band
 * from the phase, and onAnimationRepeat advances the phase or swaps which view is shown before the
 * next run.
 */
package app.segment;

import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class SlideSwapAnimation extends Animation implements Animation.AnimationListener {
    private int frameWidth;
    private int frameHeight;
    private int repeatCount = 0;
    private int phase = 0;
    private boolean forward = true;
    private ClipImageView viewA;
    private ClipImageView viewB;
    private ClipImageView showView;
    private ClipImageView hideView;

    public SlideSwapAnimation(int startPhase, ClipImageView A, ClipImageView B) {
        // A start phase of -1 cycles through phases 0 to 3 on every repeat, starting at 0. Any
        // other value fixes the phase, and only the views swap on each repeat.
        this.repeatCount = startPhase;
        if(this.repeatCount != -1) {
            this.phase = this.repeatCount;
        }

        this.viewA = A;
        this.viewB = B;
        Drawable imageA = this.viewA.getDrawable();
        Drawable imageB = this.viewB.getDrawable();
        // Both views must already have drawables; the frame is the larger of their intrinsic
        // sizes.
        this.frameWidth = Math.max(imageA.getIntrinsicWidth(), imageB.getIntrinsicWidth());
        this.frameHeight = Math.max(imageA.getIntrinsicHeight(), imageB.getIntrinsicHeight());
        if(this.forward) {
            this.showView = this.viewA;
            this.hideView = this.viewB;
        } else {
            this.showView = this.viewB;
            this.hideView = this.viewA;
        }

        this.setAnimationListener(this);
    }

    protected final void applyTransformation(float ratio, Transformation tx) {
        float currRatio;
        // Phase 0 grows the shown view from the top: with frameHeight 200 and ratio 0.25, the
        // shown view clips to rows 0 to 50 and the hidden one to rows 50 to 200. Phase 1 does the
        // same across the width, and phases 2 and 3 run these backwards using 1 - ratio. Any other
        // phase leaves the clips unchanged.
        if(this.phase == 0) {
            this.showView.setClipRect(0, 0, this.frameWidth, (int)((float)this.frameHeight * ratio));
            this.hideView.setClipRect(0, (int)((float)this.frameHeight * ratio), this.frameWidth, this.frameHeight);
        } else if(this.phase == 1) {
            this.showView.setClipRect(0, 0, (int)((float)this.frameWidth * ratio), this.frameHeight);
            this.hideView.setClipRect((int)((float)this.frameWidth * ratio), 0, this.frameWidth, this.frameHeight);
        } else if(this.phase == 2) {
            currRatio = 1.0F - ratio;
            this.showView.setClipRect(0, 0, this.frameWidth, (int)((float)this.frameHeight * currRatio));
            this.hideView.setClipRect(0, (int)((float)this.frameHeight * currRatio), this.frameWidth, this.frameHeight);
        } else if(this.phase == 3) {
            currRatio = 1.0F - ratio;
            this.showView.setClipRect(0, 0, (int)((float)this.frameWidth * currRatio), this.frameHeight);
            this.hideView.setClipRect((int)((float)this.frameWidth * currRatio), 0, this.frameWidth, this.frameHeight);
        }

    }

    public final void onAnimationStart(Animation animation) {
    }

    public final void onAnimationEnd(Animation animation) {
    }

    public final void onAnimationRepeat(Animation animation) {
        // In cycling mode the views swap only when moving from 0 to 1 and from 2 to 3. Starting
        // with A shown, phases 1 and 2 show B, and phases 3 and 0 show A again.
        if(this.repeatCount == -1) {
            if(this.phase == 0) {
                this.phase = 1;
                this.forward = !this.forward;
            } else if(this.phase == 1) {
                this.phase = 2;
            } else if(this.phase != 2) {
                if(this.phase == 3) {
                    this.phase = 0;
                }
            } else {
                this.phase = 3;
                this.forward = !this.forward;
            }
        } else {
            this.forward = !this.forward;
        }

        if(this.forward) {
            this.showView = this.viewA;
            this.hideView = this.viewB;
        } else {
            this.showView = this.viewB;
            this.hideView = this.viewA;
        }

    }
}
