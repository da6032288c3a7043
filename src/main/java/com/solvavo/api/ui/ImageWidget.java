package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import app.segment.CommonUtil;

/**
 * The image of the item widgets (strips, galleries, grids, lists, slots, check marks). Its image
 * is a name (an app drawable or an asset) or an http(s) url, downloaded once in the background and
 * kept in a shared cache; until it is there, or when it fails, the placeholder shows (else an
 * empty bitmap). It draws its text lines (text, caption, subtitle) itself: placed by gravity when
 * it has no image, at its bottom over the image otherwise. getContainer is a LinearLayout holding
 * it as child 0.
 */
public class ImageWidget extends ImageView {
	/** A list that shows check images in its rows and highlights the row being touched. */
	public interface SelectionHost {
		void setSelectionHighlight(boolean enabled);

		void setCurrentRow(View row);

		void releaseRow(View row);
	}

	private static final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
	/** The widgets waiting for each url's download (main thread only); one download a url. */
	private static final HashMap<String, ArrayList<ImageWidget>> pending = new HashMap<String, ArrayList<ImageWidget>>();

	private String source;
	private boolean loaded;
	private Drawable placeholder;
	private String text;
	private String caption;
	private String subtitle;
	int gravity = Gravity.CENTER;
	private int fontStyle = Typeface.NORMAL;
	private String fontFamily;
	private int[] margins;
	private LinearLayout container;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ImageWidget(Context context) {
		super(context);
		paint.setColor(Color.BLACK);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
		showPlaceholder();
	}

	public static void clearCache() {
		cache.clear();
	}

	/** Downloads under way still fill the cache, but no widget waits for them any more. */
	public static void clearPending() {
		pending.clear();
	}

	/** The image by name or url; null shows the placeholder. */
	public void setImage(String source) {
		stopWaiting();
		this.source = source;
		boolean remote = source != null && (source.startsWith("http://") || source.startsWith("https://"));
		Drawable image = !remote ? DrawableSource.loadDrawable(source)
				: cache.containsKey(source) ? new BitmapDrawable(getResources(), cache.get(source)) : null;
		if (image != null) {
			setImageDrawable(image);
			loaded = true;
		} else {
			showPlaceholder();
			if (remote) {
				download(source);
			}
		}
	}

	public void setLabel(String source) {
		setImage(source);
	}

	public void setImageUrl(String url) {
		setImage(url);
	}

	public void setImageSource(String source) {
		setImage(source);
	}

	/** Shown while the image loads, or instead of one that is missing. */
	public void setPlaceholder(String name) {
		setPlaceholderDrawable(DrawableSource.loadDrawable(name));
	}

	public void setPlaceholderDrawable(Drawable placeholder) {
		this.placeholder = placeholder;
		if (!loaded) {
			showPlaceholder();
		}
	}

	private void showPlaceholder() {
		loaded = false;
		setImageDrawable(placeholder != null ? placeholder : new BitmapDrawable(getResources(), (Bitmap) null));
	}

	private void download(final String url) {
		ArrayList<ImageWidget> waiting = pending.get(url);
		if (waiting == null) {
			waiting = new ArrayList<ImageWidget>();
			pending.put(url, waiting);
			Thread loader = new Thread(new Runnable() {
				@Override
				public void run() {
					deliver(url, fetch(url));
				}
			}, "ImageWidget");
			loader.setDaemon(true);
			loader.start();
		}
		waiting.add(this);
	}

	private static Bitmap fetch(String url) {
		InputStream in = null;
		try {
			in = new URL(url).openStream();
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			KonyApplication.getLogger().log(2, "ImageWidget", "Image not loaded: " + url + " " + e);
			return null;
		} finally {
			CommonUtil.closeQuietly(in);
		}
	}

	private static void deliver(final String url, final Bitmap bitmap) {
		KonyMain.postToUiThread(new Runnable() {
			@Override
			public void run() {
				ArrayList<ImageWidget> waiting = pending.remove(url);
				if (bitmap == null) {
					return;
				}
				cache.put(url, bitmap);
				for (int i = 0; waiting != null && i < waiting.size(); i++) {
					waiting.get(i).setImageDrawable(new BitmapDrawable(waiting.get(i).getResources(), bitmap));
					waiting.get(i).loaded = true;
				}
			}
		});
	}

	private void stopWaiting() {
		ArrayList<ImageWidget> waiting = source != null ? pending.get(source) : null;
		if (waiting != null) {
			waiting.remove(this);
		}
	}

	public void setText(String text) {
		this.text = text;
		requestLayout();
		invalidate();
	}

	public void setCaption(String caption) {
		this.caption = caption;
		requestLayout();
		invalidate();
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
		requestLayout();
		invalidate();
	}

	/** "bold", "italic" or "bolditalic"; anything else is normal. */
	public void setFontStyle(String style) {
		fontStyle = "bold".equals(style) ? Typeface.BOLD : "italic".equals(style) ? Typeface.ITALIC
				: "bolditalic".equals(style) ? Typeface.BOLD_ITALIC : Typeface.NORMAL;
		paint.setTypeface(Typeface.create(fontFamily, fontStyle));
		requestLayout();
	}

	public void setFontFamily(String family) {
		fontFamily = family;
		paint.setTypeface(Typeface.create(fontFamily, fontStyle));
		requestLayout();
	}

	/** Places the text lines, and the widget in its container. */
	public void setGravity(int gravity) {
		this.gravity = gravity;
		if (container != null) {
			container.setGravity(gravity);
		}
		invalidate();
	}

	/** {left, top, right, bottom} px around the widget in its parent; kept through new layout params. */
	public void setMargins(int[] margins) {
		this.margins = margins.clone();
		if (getLayoutParams() != null) {
			setLayoutParams(getLayoutParams());
		}
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		if (margins != null && params instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) params).setMargins(margins[0], margins[1], margins[2], margins[3]);
		}
		super.setLayoutParams(params);
	}

	/** Readies the widget for its container: wrap-content layout params unless it has some. */
	public void attach() {
		if (getLayoutParams() == null) {
			setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	/** The widget, and its container, fill their parent's width and/or height. */
	public void setMatchParent(boolean width, boolean height) {
		attach();
		ViewGroup.LayoutParams params = getLayoutParams();
		params.width = width ? ViewGroup.LayoutParams.MATCH_PARENT : params.width;
		params.height = height ? ViewGroup.LayoutParams.MATCH_PARENT : params.height;
		setLayoutParams(params);
		getContainer().setLayoutParams(new ViewGroup.LayoutParams(width ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
				height ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public View getContainer() {
		if (container == null) {
			container = new LinearLayout(getContext());
			container.setGravity(gravity);
			container.addView(this);
		}
		return container;
	}

	/** Stops waiting for its image and lets go of it. */
	public void cleanup() {
		stopWaiting();
		source = null;
		loaded = false;
		setImageDrawable(null);
	}

	private ArrayList<String> lines() {
		ArrayList<String> lines = new ArrayList<String>(3);
		for (String line : new String[] {text, caption, subtitle}) {
			if (line != null) {
				lines.add(line);
			}
		}
		return lines;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		ArrayList<String> lines = lines();
		if (lines.isEmpty()) {
			return;
		}
		float textWidth = 0;
		for (String line : lines) {
			textWidth = Math.max(textWidth, paint.measureText(line));
		}
		Paint.FontMetrics fm = paint.getFontMetrics();
		int width = Math.max(getMeasuredWidth(), (int) Math.ceil(textWidth) + getPaddingLeft() + getPaddingRight());
		int height = Math.max(getMeasuredHeight(), (int) Math.ceil((fm.descent - fm.ascent) * lines.size()) + getPaddingTop() + getPaddingBottom());
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		ArrayList<String> lines = lines();
		if (lines.isEmpty()) {
			return;
		}
		Paint.FontMetrics fm = paint.getFontMetrics();
		float lineHeight = fm.descent - fm.ascent;
		int left = getPaddingLeft();
		int right = getWidth() - getPaddingRight();
		int top = getPaddingTop();
		int bottom = getHeight() - getPaddingBottom();
		boolean hasImage = getDrawable() != null && getDrawable().getIntrinsicWidth() > 0;
		int vertical = hasImage ? Gravity.BOTTOM : gravity & Gravity.VERTICAL_GRAVITY_MASK;
		int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
		float y = vertical == Gravity.TOP ? top : vertical == Gravity.BOTTOM ? bottom - lineHeight * lines.size()
				: (top + bottom - lineHeight * lines.size()) / 2;
		for (String line : lines) {
			float width = paint.measureText(line);
			float x = horizontal == Gravity.LEFT ? left : horizontal == Gravity.RIGHT ? right - width : (left + right - width) / 2;
			canvas.drawText(line, x, y - fm.ascent, paint);
			y += lineHeight;
		}
	}
}
