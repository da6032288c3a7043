package app.segment;

import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.View;

/**
 * A SegmentView row in selection modes 1 and 2 is told to accessibility as checkable, checked
 * while its check widget is (the widget's tag, see SegmentView.toggleSelection).
 */
final class RowAccessibilityDelegate extends AccessibilityDelegateCompat {
	private final SegmentView owner;

	RowAccessibilityDelegate(SegmentView owner) {
		this.owner = owner;
	}

	@Override
	public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
		super.onInitializeAccessibilityNodeInfo(host, info);
		Object widget = host.getTag() instanceof RowTag ? ((RowTag) host.getTag()).widget : null;
		info.setCheckable(owner.getMode() != 0);
		info.setChecked(widget instanceof View && WidgetContainer.ENABLED.equals(((View) widget).getTag()));
	}
}
