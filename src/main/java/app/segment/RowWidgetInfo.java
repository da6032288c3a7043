/*
 * Plain holder for one row widget's view, its checked state, key and value names, and skin.
 */
package app.segment;

import android.view.View;

import com.solvavo.api.ui.DrawableSource;

final class RowWidgetInfo {
	public View widgetView;
	public boolean checked;
	public String keyName = null;
	public String valueName = null;
	public DrawableSource widgetSkin;

}
