package segment;

import android.graphics.drawable.Drawable;

/** Gives a button the background it shows in place of the one its styles make; null for none. */
public interface BackgroundProvider {
	Drawable provideBackground();
}
