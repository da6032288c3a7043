package com.solvavo.api.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;

/**
 * A button's label drawn over it (StyledButton.setLabel): one line centred inside the button's
 * padding, cut with an ellipsis to fit, in the style's colour, size and typeface (the button's own
 * where the style gives none).
 */
final class TextOverlay {
	private final StyledButton button;
	private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private String text = "";
	private DrawableSource style;

	TextOverlay(StyledButton button) {
		this.button = button;
	}

	void setText(String text) {
		this.text = text;
	}

	void setStyle(DrawableSource style) {
		this.style = style;
	}

	void draw(Canvas canvas) {
		paint.setColor(style != null ? style.getTextColor() : button.getCurrentTextColor());
		paint.setTextSize(style != null ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, style.getTextSize(),
				button.getResources().getDisplayMetrics()) : button.getTextSize());
		paint.setTypeface(style != null && style.getTypeface() != null ? style.getTypeface() : button.getTypeface());
		int left = button.getScrollX() + button.getPaddingLeft();
		int width = button.getWidth() - button.getPaddingLeft() - button.getPaddingRight();
		int height = button.getHeight() - button.getPaddingTop() - button.getPaddingBottom();
		CharSequence shown = TextUtils.ellipsize(text, paint, Math.max(0, width), TextUtils.TruncateAt.END);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		float x = left + (width - paint.measureText(shown, 0, shown.length())) / 2;
		float y = button.getScrollY() + button.getPaddingTop() + (height - (metrics.descent - metrics.ascent)) / 2 - metrics.ascent;
		canvas.drawText(shown, 0, shown.length(), x, y, paint);
	}
}
