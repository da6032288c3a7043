/*
 * Static wrapper around one support ActionBar shared by the whole app. setActionBar supplies the
 * bar and setEnabled gates most setters, so both must be called before changes reach the bar.
 * setTitle, setFullScreenMode, setOverlayMode and getHeight still act on the activity when
 * disabled. cleanup drops the bar and the cached title view but keeps the enabled flag, so
 * setActionBar must be called again before enabled setters run.
 */
package com.solvavo.android;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.solvavo.api.ui.DrawableSource;

import java.lang.reflect.Method;

public final class KonyActionBar {
	public static boolean enabled = false;
	private static ActionBar actionBar;
	/**
	 * Custom title view that is reused. It is created by the first setTitle call that has a
	 * DrawableSource and is cleared by cleanup.
	 */
	private static TextView titleView;

	public static void setBackground(Drawable background) {
		if (enabled) {
			actionBar.setBackgroundDrawable(background);
		}

	}

	public static void setActionBar(ActionBar bar) {
		actionBar = bar;
	}

	/**
	 * With a source, replaces the built-in title with the cached TextView styled by source.applyTo
	 * and returns without touching the activity title. Without one, it restores the built-in title
	 * and sets the activity title, as the disabled case also does.
	 */
	public static void setTitle(String title, DrawableSource source) {
		if (enabled) {
			if (source != null) {
				actionBar.setDisplayShowCustomEnabled(true);
				actionBar.setDisplayShowTitleEnabled(false);
				if (titleView == null) {
					// Built with the activity that is current on first use. Later calls reuse it
					// until cleanup clears it.
					titleView = new TextView(KonyMain.getActivityContext());
					titleView.setGravity(Gravity.CENTER_VERTICAL);
					ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					titleView.setLayoutParams(params);
				}

				titleView.setText(title);
				source.applyTo(titleView);
				actionBar.setCustomView(titleView);
				return;
			} else {
				actionBar.setDisplayShowCustomEnabled(false);
				actionBar.setDisplayShowTitleEnabled(true);
			}
		}

		KonyMain.getActivityContext().setTitle(title);
	}

	public static void setEnabled(boolean value) {
		enabled = value;
	}

	public static void setHomeButtonEnabled(boolean value) {
		if (enabled) {
			if (actionBar != null) {
				actionBar.setDisplayShowHomeEnabled(value);
			} else {
				KonyApplication.getLogger().log(0, "KonyActionBar", "actionBar is null");
			}
		}

	}

	public static void cleanup() {
		actionBar = null;
		titleView = null;
	}

	/**
	 * Checks isShowing first, so show or hide is called only when visibility actually changes.
	 */
	public static void setActionBarVisible(boolean visible) {
		if (enabled) {
			if (visible) {
				if (!actionBar.isShowing()) {
					actionBar.show();
				}
			} else if (actionBar.isShowing()) {
				actionBar.hide();
			}
		}

	}

	public static void setHomeAsUpEnabled(boolean value) {
		if (enabled) {
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(value);
			} else {
				KonyApplication.getLogger().log(0, "KonyActionBar", "actionBar is null");
			}
		}

	}

	/**
	 * The reflective setIcon call is skipped below API 14 or when loadDrawable returns null. Any
	 * reflection exception is swallowed, so a failure leaves the icon unchanged without any sign.
	 */
	public static void setActionBarIcon(String iconName) {
		if (enabled && iconName != null) {
			KonyMain.getActivityContext();
			Drawable icon = KonyMain.loadDrawable(iconName);
			if (KonyMain.mSDKVersion >= 14 && icon != null) {
				try {
					Method setIcon = actionBar.getClass().getMethod("setIcon", new Class[]{Drawable.class});
					setIcon.invoke(actionBar, new Object[]{icon});
				} catch (Exception ignored) {
				}
			}
		}

	}

	/**
	 * Follows the same path as setActionBarIcon but sets the home-as-up indicator, and it also
	 * rejects an empty name.
	 */
	public static void setHomeIndicator(String iconName) {
		if (enabled && iconName != null && iconName.length() > 0) {
			KonyMain.getActivityContext();
			Drawable icon = KonyMain.loadDrawable(iconName);
			if (KonyMain.mSDKVersion >= 14 && icon != null) {
				try {
					Method setIndicator = actionBar.getClass().getMethod("setHomeAsUpIndicator", new Class[]{Drawable.class});
					setIndicator.invoke(actionBar, new Object[]{icon});
				} catch (Exception ignored) {
				}
			}
		}

	}

	/** Hides or shows the status bar, and the action bar with it. */
	public static void setFullScreenMode(boolean fullScreen) {
		KonyMain activity = KonyMain.getActivityContext();
		if (fullScreen) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// The action bar only follows when enabled, because setActionBarVisible is gated on that
		// flag.
		setActionBarVisible(!fullScreen);
	}

	/** In overlay mode the forms lay out under the status bar, which lies over their top. */
	public static void setOverlayMode(boolean overlay) {
		View decor = KonyMain.getActivityContext().getWindow().getDecorView();
		// LAYOUT_STABLE is 0x100 and LAYOUT_FULLSCREEN is 0x400, so flags is 0x500. Overlay ORs
		// these two bits in, and otherwise clears only them, leaving any other system UI bits as
		// they were.
		int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		decor.setSystemUiVisibility(overlay ? decor.getSystemUiVisibility() | flags : decor.getSystemUiVisibility() & ~flags);
	}

	/** Shows the app's layout resource of that name as the bar's custom view; null shows the title. */
	public static void setLayoutTag(String layoutName) {
		if (enabled) {
			// getIdentifier returns 0 for an unknown name, so a null name and a missing layout
			// both hide the custom view. The built-in title display is not changed here.
			int id = layoutName == null ? 0 : KonyMain.getAppContext().getResources().getIdentifier(layoutName, "layout",
					KonyMain.getAppContext().getPackageName());
			if (id != 0) {
				actionBar.setCustomView(id);
			}
			actionBar.setDisplayShowCustomEnabled(id != 0);
		}
	}

	/** What accessibility reads for the home (drawer) button. */
	public static void setHomeDescription(String description) {
		if (enabled && actionBar != null) {
			actionBar.setHomeActionContentDescription(description);
		}
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static int getHeight() {
		// Looks up actionBarSize in the app's own package, not android:attr. If the attribute
		// cannot be found or resolved, getDimensionPixelSize returns its default, so the caller
		// gets -1.
		int[] attrs = new int[]{KonyMain.getAppContext().getResources().getIdentifier("actionBarSize", "attr", KonyMain.getAppContext().getPackageName())};
		TypedArray array = KonyMain.getActivityContext().obtainStyledAttributes(attrs);
		int size = array.getDimensionPixelSize(0, -1);
		// TypedArray objects are pooled and shared, so this one is recycled after reading and must
		// not be used afterwards.
		array.recycle();
		return size;
	}
}
