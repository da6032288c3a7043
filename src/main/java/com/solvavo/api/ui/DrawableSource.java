package com.solvavo.api.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.util.HashMap;

import app.segment.CornerDrawable;

/**
 * A skin: how a widget's text and background look. Scripts give skins as tables (see
 * DrawableSource(LuaTable)); widgets build their backgrounds from it and apply its text style.
 * Sizes are in px, the font size in sp. A skin with no background colour, gradient, image or border
 * has no background of its own: the widget keeps its default one.
 */
public class DrawableSource {
	private static final HashMap<String, Drawable> drawables = new HashMap<String, Drawable>();

	Integer textColor;
	Float textSize;
	Typeface typeface;
	int typefaceStyle;
	boolean underlined;
	Integer backgroundColor;
	int[] gradientColors;
	float[] gradientStops;
	int gradientAngle;
	String backgroundImage;
	int borderColor;
	int borderWidth;
	int cornerRadius;
	int padding;
	Integer shadowColor;
	float shadowRadius;
	int focusColor;
	int focusTextColor;
	Integer backgroundTint;
	PorterDuff.Mode backgroundTintMode = PorterDuff.Mode.SRC_IN;

	public DrawableSource() {
	}

	/**
	 * A skin from a script table with any of: fontColor, backgroundColor, borderColor, shadowColor,
	 * backgroundTint (colours as ColorParser reads them); fontSize (sp); fontWeight "bold";
	 * fontStyle "italic"; underline (boolean); borderWidth, cornerRadius, padding, shadowRadius
	 * (dp); backgroundImage (an image name); gradient {colors: [...], stops: [...], angle}.
	 */
	public DrawableSource(LuaTable skin) {
		textColor = ColorParser.parseColor(skin.getTable("fontColor"));
		backgroundColor = ColorParser.parseColor(skin.getTable("backgroundColor"));
		shadowColor = ColorParser.parseColor(skin.getTable("shadowColor"));
		backgroundTint = ColorParser.parseColor(skin.getTable("backgroundTint"));
		Integer border = ColorParser.parseColor(skin.getTable("borderColor"));
		borderColor = border != null ? border : Color.TRANSPARENT;
		borderWidth = dpValue(skin.getTable("borderWidth"));
		cornerRadius = dpValue(skin.getTable("cornerRadius"));
		padding = dpValue(skin.getTable("padding"));
		shadowRadius = dpValue(skin.getTable("shadowRadius"));
		Object size = skin.getTable("fontSize");
		textSize = size instanceof Number ? ((Number) size).floatValue() : null;
		typefaceStyle = "bold".equals(skin.getTable("fontWeight")) ? Typeface.BOLD : Typeface.NORMAL;
		if ("italic".equals(skin.getTable("fontStyle"))) {
			typefaceStyle |= Typeface.ITALIC;
		}
		underlined = Boolean.TRUE.equals(skin.getTable("underline"));
		Object image = skin.getTable("backgroundImage");
		backgroundImage = image instanceof String ? (String) image : null;
		Object gradient = skin.getTable("gradient");
		if (gradient instanceof LuaTable) {
			LuaTable g = (LuaTable) gradient;
			LuaTable colors = g.getTable("colors") instanceof LuaTable ? (LuaTable) g.getTable("colors") : new LuaTable();
			LuaTable stops = g.getTable("stops") instanceof LuaTable ? (LuaTable) g.getTable("stops") : new LuaTable();
			gradientColors = new int[colors.size()];
			gradientStops = stops.size() == colors.size() ? new float[stops.size()] : null;
			for (int i = 0; i < gradientColors.length; i++) {
				Integer c = ColorParser.parseColor(colors.list.get(i));
				gradientColors[i] = c != null ? c : Color.TRANSPARENT;
				if (gradientStops != null) {
					gradientStops[i] = ((Number) stops.list.get(i)).floatValue();
				}
			}
			Object angle = g.getTable("angle");
			gradientAngle = angle instanceof Number ? ((Number) angle).intValue() : 0;
		}
	}

	private static int dpValue(Object value) {
		return value instanceof Number ? dpToPx(((Number) value).intValue()) : 0;
	}

	// ---- sizes and shared drawables ----

	/** dp to px at the screen's density. */
	public static int dpToPx(int dp) {
		return Math.round(dp * KonyMain.getAppContext().getResources().getDisplayMetrics().density);
	}

	public static int toPixels(int dp) {
		return dpToPx(dp);
	}

	public static int dp(int dp) {
		return dpToPx(dp);
	}

	public static int scaleSize(int dp) {
		return dpToPx(dp);
	}

	/** An image by file name (app drawable or asset), loaded once and kept until clearCache. */
	public static Drawable loadDrawable(String name) {
		if (name == null) {
			return null;
		}
		Drawable d = drawables.get(name);
		if (d == null) {
			d = KonyMain.loadDrawable(name);
			if (d != null) {
				drawables.put(name, d);
			}
		}
		// each caller gets its own drawable state (bounds, alpha) over the shared image
		return d != null && d.getConstantState() != null ? d.getConstantState().newDrawable().mutate() : d;
	}

	public static Drawable loadImage(String name) {
		return loadDrawable(name);
	}

	public static Drawable drawableFromName(String name) {
		return loadDrawable(name);
	}

	public static Drawable loadIcon(String name) {
		return loadDrawable(name);
	}

	/** A drawable from a script value: a file name, a drawable or a bitmap. */
	public static Drawable toDrawable(Object value) {
		if (value instanceof String) {
			return loadDrawable((String) value);
		}
		if (value instanceof Drawable) {
			return (Drawable) value;
		}
		if (value instanceof Bitmap) {
			return new BitmapDrawable(KonyMain.getAppContext().getResources(), (Bitmap) value);
		}
		return null;
	}

	public static Drawable drawableFromObject(Object value) {
		return toDrawable(value);
	}

	public static Drawable drawableFrom(Object value) {
		return toDrawable(value);
	}

	/** Detaches a drawable that a view no longer shows. */
	public static void releaseDrawable(Drawable d) {
		if (d != null) {
			d.setCallback(null);
		}
	}

	public static void recycleDrawable(Drawable d) {
		releaseDrawable(d);
	}

	public static void clearCache() {
		drawables.clear();
	}

	// ---- text ----

	public static CharSequence underline(String text) {
		SpannableString s = new SpannableString(text != null ? text : "");
		s.setSpan(new UnderlineSpan(), 0, s.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
		return s;
	}

	/** The look of text without a skin: the default font, underlined or not. */
	public static void applyDefaultStyle(TextView view, boolean underline) {
		view.setTypeface(Typeface.DEFAULT);
		setUnderline(view, underline);
	}

	public static void applyDefault(TextView view, boolean underline) {
		applyDefaultStyle(view, underline);
	}

	public static void applyDefaultFont(TextView view, boolean underline) {
		applyDefaultStyle(view, underline);
	}

	public static void applyDefaultTextStyle(TextView view, boolean underline) {
		applyDefaultStyle(view, underline);
	}

	/** As applyDefaultStyle; with effect, a text shadow that the other state's skin set is cleared. */
	public static void applyDefault(TextView view, boolean underline, boolean effect) {
		applyDefaultStyle(view, underline);
		if (effect) {
			view.setShadowLayer(0, 0, 0, 0);
		}
	}

	public static void applyDefaultTextStyle(TextView view, boolean underline, boolean effect) {
		applyDefault(view, underline, effect);
	}

	public static void resetItemFont(TextView view) {
		applyDefaultStyle(view, false);
	}

	private static void setUnderline(TextView view, boolean underline) {
		int flags = view.getPaintFlags();
		view.setPaintFlags(underline ? flags | Paint.UNDERLINE_TEXT_FLAG : flags & ~Paint.UNDERLINE_TEXT_FLAG);
	}

	/** Gives a text view the skin's font colour, size, face and underline, where the skin has them. */
	public void applyTo(TextView view) {
		applyTextColor(view);
		applyFont(view);
	}

	/** As applyTo; with effect the skin's text shadow is set, or cleared when it has none. */
	public void applyTo(TextView view, boolean effect) {
		applyTo(view);
		if (effect) {
			if (shadowColor != null) {
				view.setShadowLayer(shadowRadius, 0, 0, shadowColor);
			} else {
				view.setShadowLayer(0, 0, 0, 0);
			}
		}
	}

	public void applyTextStyle(TextView view) {
		applyTo(view);
	}

	public void applyTextStyle(TextView view, boolean effect) {
		applyTo(view, effect);
	}

	public void applyTextColor(TextView view) {
		if (textColor != null) {
			view.setTextColor(textColor);
		}
	}

	public void applyFont(TextView view) {
		if (textSize != null) {
			view.setTextSize(textSize);
		}
		view.setTypeface(typeface != null ? typeface : Typeface.DEFAULT, typefaceStyle);
		setUnderline(view, underlined);
	}

	/** The text as the skin shows it: underlined when the skin underlines. */
	public CharSequence formatText(String text) {
		return underlined ? underline(text) : text;
	}

	public int getTextColor() {
		return textColor != null ? textColor : Color.BLACK;
	}

	public float getTextSize() {
		return textSize != null ? textSize : 14f;
	}

	public Typeface getTypeface() {
		return typeface;
	}

	public int getTypefaceStyle() {
		return typefaceStyle;
	}

	public boolean isUnderlined() {
		return underlined;
	}

	public boolean hasTextEffect() {
		return shadowColor != null;
	}

	public boolean hasImage() {
		return backgroundImage != null;
	}

	public int getFocusColor() {
		return focusColor;
	}

	public void setFocusColor(int color) {
		focusColor = color;
	}

	public void setFocusTextColor(int color) {
		focusTextColor = color;
	}

	// ---- background ----

	/** True when the skin has no background of its own. */
	public boolean usesDefaultBackground() {
		return backgroundColor == null && gradientColors == null && backgroundImage == null && borderWidth == 0;
	}

	/**
	 * A new background drawable, or null when the skin has none: the image, else a CornerDrawable
	 * with the colour or gradient, border and corners. With padding, the border and the skin's
	 * padding count as the drawable's padding.
	 */
	public Drawable createBackground(boolean withPadding) {
		if (backgroundImage != null) {
			return loadDrawable(backgroundImage);
		}
		if (usesDefaultBackground()) {
			return null;
		}
		CornerDrawable d = gradientColors != null ? new CornerDrawable(gradientAngle, gradientColors, gradientStops)
				: new CornerDrawable(backgroundColor != null ? backgroundColor : Color.TRANSPARENT);
		d.setCornerRadius(cornerRadius);
		if (borderWidth > 0) {
			d.setRadiusAndStroke(borderWidth, borderColor);
		}
		d.setInsetPadding(new Rect(padding, padding, padding, padding));
		d.setPaddingEnabled(withPadding);
		return d;
	}

	public Drawable createBackground() {
		return createBackground(true);
	}

	public Drawable createFocusBackground() {
		return createBackground(false);
	}

	public Drawable createDrawable() {
		return createBackground(true);
	}

	public Drawable createDrawable(boolean withPadding) {
		return createBackground(withPadding);
	}

	public Drawable getDrawable() {
		return createBackground(true);
	}

	public Drawable getDrawable(boolean withPadding) {
		return createBackground(withPadding);
	}

	public Drawable getBackgroundDrawable() {
		return createBackground(true);
	}

	public Drawable getBackgroundDrawable(boolean withPadding) {
		return createBackground(withPadding);
	}

	public Drawable createBackgroundDrawable() {
		return createBackground(true);
	}

	public Drawable getFormBackground() {
		return createBackground(true);
	}

	/** The background without padding, as list rows and sections draw it. */
	public Drawable getPlainDrawable() {
		return createBackground(false);
	}

	public Drawable getRawDrawable() {
		return createBackground(false);
	}

	public Drawable getItemDrawable() {
		return createBackground(false);
	}

	/** A border-only drawable (transparent inside), for selection frames. */
	public Drawable getBorderDrawable() {
		CornerDrawable d = new CornerDrawable(Color.TRANSPARENT);
		d.setCornerRadius(cornerRadius);
		d.setRadiusAndStroke(borderWidth, borderColor);
		return d;
	}

	public int getBorderInset() {
		return borderWidth + padding;
	}

	public int getInset() {
		return padding;
	}

	public int getPadding() {
		return padding;
	}

	public int getBorderWidth() {
		return borderWidth;
	}

	public int getBorderColor() {
		return borderColor;
	}

	public int getCornerRadius() {
		return cornerRadius;
	}

	public int getRadius() {
		return cornerRadius;
	}

	public int getBackgroundColor() {
		return backgroundColor != null ? backgroundColor : Color.TRANSPARENT;
	}

	public int[] getGradientColors() {
		return gradientColors;
	}

	public float[] getGradientStops() {
		return gradientStops;
	}

	public int getGradientAngle() {
		return gradientAngle;
	}

	public boolean hasBackgroundTint() {
		return backgroundTint != null;
	}

	public int getBackgroundTint() {
		return backgroundTint != null ? backgroundTint : 0;
	}

	public PorterDuff.Mode getBackgroundTintMode() {
		return backgroundTintMode;
	}

	/** A new background of this skin becomes view's background (none when the skin has none). */
	public void applyBackground(View view) {
		view.setBackgroundDrawable(createBackground(true));
	}
}
