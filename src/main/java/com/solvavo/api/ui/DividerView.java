/*
 * Draws a one-line divider inside its own LinearLayout wrapper, which callers place into layouts.
 * Thickness, orientation and width settings edit two parameter sets, one for the wrapper and one
 * for the divider inside it. attachToContainer or applyLayoutParams hands the wrapper's set over.
 * At layout the paint's stroke width is reset to the view's height, and onDraw strokes a
 * horizontal line through the vertical middle, so the line fills the view. An optional shader
 * source supplies a shader sized to the view, rebuilt whenever the size changes.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

import app.segment.ConfigReader;
import app.segment.DefaultSizeProvider;
import common.ShaderSource;

public final class DividerView extends View implements DefaultSizeProvider {

	private ShaderSource shaderSource;
	private LinearLayout.LayoutParams containerParams = null;
	private LinearLayout.LayoutParams childParams = null;
	private Rect bounds;
	private Paint paint;
	/**
	 * Orientation 1 lays the divider across the width; any other value, including this default,
	 * lays it along the height.
	 */
	private int orientation = 2;
	private LinearLayout container = null;
	/**
	 * Unconverted value from the last setThickness call, kept so setOrientation can replay it.
	 */
	private int thickness;
	private int dashed;
	/**
	 * Thickness to restore when dashing is turned off; it is only updated while the divider is not
	 * dashed.
	 */
	private int defaultThickness;
	private boolean attached = false;

	public DividerView(final Context context) {
		super(context);
		container = new LinearLayout(context);
		containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setDither(true);
	    paint.setAntiAlias(true);
	}

public static	void cleanup() {
	}

	public final void setContainerGravity(final int gravity) {
		containerParams.gravity = gravity;
		container.setGravity(gravity);
	}

	@Override
	public final long getDefaultWidth() {
        // Both default sizes are read from configuration keys, not from this view's state.
        long width = ConfigReader.getLong("LineWidth");
        return width;
	}
	@Override
	public final long getDefaultHeight() {
        long lineHeight = ConfigReader.getLong("LineHeight");
        return lineHeight;
	}

	public final void setShaderSource(final ShaderSource source) {
		shaderSource = source;
		// Before attachment the shader is left to onSizeChanged, which builds it once the size is
		// known.
		if (attached && source != null) {
			paint.setShader(shaderSource.createShader(getWidth(), getHeight()));
			invalidate();
		}
	}
	public final void setVisibilityWithContainer(final int visibility) {
		setVisibility(visibility);
		container.setVisibility(visibility);
	}

	public final void setMargins(final int[] margins) {
		LayoutUtils.applyMargins(margins, container, containerParams);
	}

	public final void setDashed(final int value) {
		// Value 1 forces a thickness of 1 with a 2-on, 2-off dash; value 0 restores the saved
		// solid thickness; any other value only redraws. dashed is set before setThickness so the
		// forced 1 is not saved as defaultThickness.
		if(value == 1) {
			dashed = 1;
			setThickness(1);
			paint.setPathEffect(new DashPathEffect(new float[] {2,2,2,2} , 1));
		} else if(value == 0) {
			dashed = 0;
			paint.setPathEffect(null);
			setThickness(defaultThickness);
		}
		invalidate();
	}

	public final void setThickness(final int value) {
		thickness = value;
		// The field keeps the raw value, while the paint and params get the
		// DrawableSource.toPixels result.
		int thickness = DrawableSource.toPixels(value);
		if(dashed == 0) {
			defaultThickness = value;
		}
		paint.setStrokeWidth(thickness);
		// With orientation 1 the child takes the thickness as its height, and both child and
		// wrapper span the width. Otherwise the child and wrapper take it as their width and span
		// the height. applyLayoutParams re-sets the wrapper's params after a change.
		if(orientation == 1) {
			childParams.height = thickness;
			childParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			containerParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
		} else {
			childParams.width = thickness;
			childParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
			containerParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
			containerParams.width = thickness;
		}
	}

	public final void attachToContainer() {
		// Guard keeps the view from being added to the wrapper twice; a view that already has a
		// parent cannot be added again.
		if(attached) {
			return;
		}
		container.setLayoutParams(containerParams);
 		container.addView(this, childParams);
 		attached = true;
	}

	public final View getContainerView() {
		return container;
	}

	public final void applyLayoutParams() {
		container.setLayoutParams(containerParams);
	}

	@Override
	protected final void onDraw(final Canvas canvas) {
		// Because onLayout sets the stroke width to the height, a line at half height covers the
		// whole view. For example, height 4 puts the line at y 2 with a stroke spanning 0 to 4.
		canvas.drawLine(0, getMeasuredHeight()/2.0f, getMeasuredWidth(), getMeasuredHeight()/2.0f, paint);
	}

	@Override
	protected final void onLayout(final boolean arg0, final int l, final int t, final int r, final int b) {
		// The Rect is reused across layout passes instead of allocating a new one each time.
		if(bounds != null) {
			bounds.set(l, t, r, b);
		} else {
			bounds = new Rect(l, t, r, b);
		}
		// Stroke width follows the laid-out height, replacing the width that setThickness set.
		paint.setStrokeWidth(b - t);
		super.onLayout(arg0, l, t, r, b);
	}

	@Override
	protected final void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if(shaderSource != null) {
			// The shader is rebuilt for the new size so it matches the drawn area.
			paint.setShader(shaderSource.createShader(w, h));
		}
	}

	public final void setColor(final int color) {
		paint.setColor(color);
		invalidate();
	}

	public final void setOrientation(final int orientation) {
		// Replaying setThickness moves the stored thickness onto the new axis.
		this.orientation = orientation;
		setThickness(thickness);
	}

	public final void setMatchHeight(final boolean value) {
		this.childParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
	}

	public final void setMatchWidth(final boolean value) {
		// true makes both wrapper and divider fill the parent's width; false makes both wrap their
		// content.
		this.containerParams.width = value? LinearLayout.LayoutParams.MATCH_PARENT: LinearLayout.LayoutParams.WRAP_CONTENT;
		this.childParams.width = value? LinearLayout.LayoutParams.MATCH_PARENT: LinearLayout.LayoutParams.WRAP_CONTENT;
	}
}
