package app.segment;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;

/**
 * A slider's track (API 23 and up): its layers (background, progress, secondary progress) drawn as
 * one strip of the given thickness across the bounds, centred vertically. Layers swapped in later
 * keep the strip.
 */
public class SliderLayerDrawable extends LayerDrawable {

	public SliderLayerDrawable(Drawable[] layers, int thickness) {
		super(layers);
		for (int i = 0; i < layers.length; i++) {
			setLayerHeight(i, thickness);
			setLayerGravity(i, Gravity.FILL_HORIZONTAL | Gravity.CENTER_VERTICAL);
		}
	}
}
