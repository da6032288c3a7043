package app.segment;

import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;

/**
 * A slider's track below API 23: the skinned background and progress (the progress clipped from
 * the left as it grows), each part the skin leaves out taken from the seek bar's current drawable,
 * drawn as one strip of the given thickness centred vertically in the bounds.
 */
public class LegacySliderDrawable extends LayerDrawable {
	private final int thickness;

	public LegacySliderDrawable(Drawable current, Drawable progress, Drawable background, int thickness) {
		super(new Drawable[] {background != null ? background : layer(current, android.R.id.background),
				progress != null ? new ClipDrawable(progress, Gravity.LEFT, ClipDrawable.HORIZONTAL) : layer(current, android.R.id.progress)});
		setId(0, android.R.id.background);
		setId(1, android.R.id.progress);
		this.thickness = thickness;
	}

	private static Drawable layer(Drawable current, int id) {
		Drawable part = current instanceof LayerDrawable ? ((LayerDrawable) current).findDrawableByLayerId(id) : null;
		return part != null ? part : current;
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		int inset = Math.max(0, (bounds.height() - thickness) / 2);
		for (int i = 0; i < getNumberOfLayers(); i++) {
			setLayerInset(i, 0, inset, 0, inset);
		}
		super.onBoundsChange(bounds);
	}

	@Override
	public int getIntrinsicHeight() {
		return thickness;
	}
}
