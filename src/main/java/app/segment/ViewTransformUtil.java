/*
 * Static helpers that reset rotation, set a pivot from fractions of the measured size, copy a
 * TransformState onto a View, and test whether a value is a real script value. The display density
 * is read once, when the class loads, and is used to scale camera distance.
 */
package app.segment;

import android.os.Build;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.JSUndefined;
import com.solvavo.vm.LuaNil;

/**
 * Utility for applying transformations to Views.
 */
public final class ViewTransformUtil {
	/*
	 * Pixel density of the device display.
	 */
    private static float density = KonyMain.getAppContext().getResources().getDisplayMetrics().density;

	public static void resetRotation(View view) {
        view.setRotationX(0);
        view.setRotationY(0);
        view.setRotation(0);
	}
	
	/**
	 * Sets the pivot point as a fraction of the measured width and height.
	 */
	public static void setPivotRatio(View view, float halfPixelOffsetX, float halfPixelOffsetY) {
        // Example: fractions 0.5 and 0.5 on a view measured at 200 by 100 put the pivot at 100,50,
        // its centre. The view must already be measured.
        view.setPivotX(halfPixelOffsetX * view.getMeasuredWidth());
        view.setPivotY(halfPixelOffsetY * view.getMeasuredHeight());
	}

	public static void applyTransform(View view, TransformState transform) {
		view.setScaleX(transform.getScaleX());
		view.setScaleY(transform.getScaleY());
		view.setTranslationX(transform.getTranslationX());
		view.setTranslationY(transform.getTranslationY());
		view.setRotation(transform.getRotation());
        // With rotate3D the negated per-axis rotations are applied on top, so the Z value
        // overwrites the rotation set just above.
        if (transform.rotate3D) {
            view.setRotationX(-transform.rotationX);
            view.setRotationY(-transform.rotationY);
            view.setRotation(-transform.rotationZ);
        }
        // setCameraDistance takes pixels, so the value is multiplied by density; a NaN leaves the
        // current camera distance in place.
        if (KonyMain.mSDKVersion >= Build.VERSION_CODES.HONEYCOMB_MR1) { 
            if (!Float.isNaN(transform.cameraDistance))
                view.setCameraDistance(transform.cameraDistance * density);
        }
	}
	
    /**
     * False for Java null and for the Lua nil, JS undefined and JS null sentinels; anything else,
     * including false or 0, counts as a value.
     */
    public static boolean isLuaValue(Object value) {        
        return (value != null && value != LuaNil.nil && value != JSUndefined.jsUndefined && value != JSNull.jsNull);
    }
}
