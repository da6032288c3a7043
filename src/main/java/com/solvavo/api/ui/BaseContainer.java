package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import app.segment.AnimationHelper;

import com.solvavo.android.KonyMain;

/**
 * The view of a box widget: a LinearLayout of child widgets' views. A box marked as header or
 * footer goes into a form's header or footer instead of its scrolling content. Scrolling boxes
 * (ScrollContainerView) implement the scroll members.
 */
public abstract class BaseContainer extends LinearLayout {
	protected boolean layoutApplied;
	protected boolean percentWidthSet;
	/** Width as a share of the screen, when percentWidthSet. */
	protected float percentWidth;
	private boolean header;
	private boolean footer;

	public BaseContainer(Context context) {
		super(context);
	}

	public boolean isHeader() {
		return header;
	}

	public void setHeader(boolean header) {
		this.header = header;
	}

	public boolean isFooter() {
		return footer;
	}

	public void setFooter(boolean footer) {
		this.footer = footer;
	}

	/** The box's layout params, made when it has none yet. */
	protected LinearLayout.LayoutParams params() {
		if (!(getLayoutParams() instanceof LinearLayout.LayoutParams)) {
			setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		return (LinearLayout.LayoutParams) getLayoutParams();
	}

	/** Sizes the box from a percent width before its first layout. */
	public void prepareLayout() {
		if (percentWidthSet) {
			params().width = (int) (KonyMain.getActivityContext().getScreenWidth() * percentWidth);
		}
	}

	/** The view that goes into the parent. */
	public View createView() {
		return this;
	}

	public void applyScrollLayout() {
		if (!layoutApplied) {
			prepareLayout();
			layoutApplied = true;
		}
	}

	public void addChildView(View child) {
		addView(child);
	}

	public void addViewAt(View child, int index) {
		addView(child, Math.min(index, getChildCount()));
	}

	public void cleanup() {
		removeAllViews();
	}

	/** Lets applyScrollLayout lay the box out again. */
	public void reset() {
		layoutApplied = false;
	}

	/** margins: left, top, right, bottom in px. */
	public void setMargins(int[] margins) {
		params().setMargins(margins[0], margins[1], margins[2], margins[3]);
	}

	public void setHeight(int height) {
		params().height = height;
	}

	public void setWidth(int width) {
		percentWidthSet = false;
		params().width = width;
	}

	/** width: a share of the screen width (0.5 = half). */
	public void setWidth(float width) {
		percentWidthSet = true;
		percentWidth = width;
	}

	public void setWeight(float weight) {
		params().width = 0;
		params().weight = weight;
	}

	public void setViewVisibility(int visibility) {
		setVisibility(visibility);
	}

	public void setFullHeight(boolean full) {
		params().height = full ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
	}

	public abstract View getScrollView();

	public abstract void setScrollMode(int mode);

	public abstract void setScrollEnabled(boolean enabled);

	public abstract void setScrollBarsEnabled(boolean enabled);

	public abstract void setPagingEnabled(boolean enabled);

	public abstract void setFadingEdgeEnabled(boolean enabled);

	public abstract void setFadingEdgeSize(int size);

	public abstract void setHeaderOverlap(boolean overlap);

	public abstract void setFooterOverlap(boolean overlap);

	public abstract void attachBinding(AnimationHelper binding);

	public abstract void scrollToIndex(int edge);

	public abstract void scrollToPixel(int edge);

	public abstract void scrollToChild(View child);

	public abstract void scrollContentTo(int x, int y);

	public abstract int getScrollOffsetX();

	public abstract int getScrollOffsetY();
}
