package app.segment;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;

/**
 * A skin background: a colour or a linear gradient, with rounded corners and an optional border.
 * When padding is enabled, a view showing it gets the inset padding plus the border width.
 */
public class CornerDrawable extends GradientDrawable {
	private final Rect insets = new Rect();
	private boolean paddingEnabled;
	private int strokeWidth;
	private float radius;

	public CornerDrawable(int color) {
		setColor(color);
	}

	/** A gradient at angle degrees (0 left to right, 90 bottom to top), colours at the given stops. */
	public CornerDrawable(int angle, int[] colors, float[] stops) {
		super(orientation(angle), colors);
		if (stops != null && stops.length == colors.length) {
			setColors(colors, stops);
		}
	}

	private static Orientation orientation(int angle) {
		switch (((angle % 360) + 360) % 360 / 45) {
		case 1:
			return Orientation.BL_TR;
		case 2:
			return Orientation.BOTTOM_TOP;
		case 3:
			return Orientation.BR_TL;
		case 4:
			return Orientation.RIGHT_LEFT;
		case 5:
			return Orientation.TR_BL;
		case 6:
			return Orientation.TOP_BOTTOM;
		case 7:
			return Orientation.TL_BR;
		default:
			return Orientation.LEFT_RIGHT;
		}
	}

	public void setPaddingEnabled(boolean enabled) {
		paddingEnabled = enabled;
	}

	public void setInsetPadding(Rect padding) {
		insets.set(padding);
	}

	public void setInsets(Rect padding) {
		setInsetPadding(padding);
	}

	/** A border of width px in color. */
	public void setRadiusAndStroke(int width, int color) {
		strokeWidth = width;
		setStroke(width, color);
	}

	@Override
	public void setCornerRadius(float radius) {
		this.radius = radius;
		super.setCornerRadius(radius);
	}

	@Override
	public boolean getPadding(Rect padding) {
		if (!paddingEnabled) {
			return super.getPadding(padding);
		}
		padding.set(insets.left + strokeWidth, insets.top + strokeWidth, insets.right + strokeWidth, insets.bottom + strokeWidth);
		return true;
	}

	/** The outline of the current bounds with the corners drawn. */
	public Path getPath() {
		Path path = new Path();
		float[] radii = getCornerRadii();
		if (radii == null) {
			radii = new float[] {radius, radius, radius, radius, radius, radius, radius, radius};
		}
		path.addRoundRect(new RectF(getBounds()), radii, Path.Direction.CW);
		return path;
	}
}
