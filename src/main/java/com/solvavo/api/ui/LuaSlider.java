package com.solvavo.api.ui;

import android.view.View;
import android.widget.SeekBar;

import com.solvavo.android.KonyMain;
import com.solvavo.api.LibraryRegistry;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaTable;

import app.segment.DragEventListener;
import app.segment.SkinFactory;

/**
 * The Slider widget (script name kony.ui.Slider): a SliderWidget. Properties: id, isVisible, enable,
 * min (0), max (100), step (1), selectedValue (set moves the thumb, read gives its value now),
 * thumbImage, focusThumbImage, leftSkin (the track left of the thumb), rightSkin (right of it),
 * thickness (dp), minLabel, maxLabel (texts under the ends) and their minLabelSkin, maxLabelSkin,
 * width and height (dp). Events: onSlide(slider, value) while the user moves the thumb,
 * onSelection(slider, value) when the user lets it go, onTouchStart, onTouchMove, onTouchEnd
 * (slider, x, y in dp).
 */
public final class LuaSlider extends LuaWidget implements SeekBar.OnSeekBarChangeListener {
	public static final Library LIBRARY = new LibraryRegistry.WidgetLibrary("kony.ui.Slider", null) {
		@Override
		protected LuaWidget create(LuaTable props) {
			return new LuaSlider(props);
		}
	};

	private SliderWidget slider;

	public LuaSlider(LuaTable props) {
		super(props, null);
	}

	@Override
	public View getWidget() {
		if (slider == null) {
			slider = new SliderWidget(KonyMain.getActivityContext());
			for (Object key : map.keySet().toArray()) {
				apply(key, map.get(key));
			}
			slider.initLayout();
			slider.setOnSeekBarChangeListener(this);
			slider.touchListener = new DragEventListener(this);
			widgetState = KONY_WIDGET_RESTORE;
		}
		return slider.getContainer();
	}

	private int number(String key, int def) {
		Object value = super.getTable(key);
		return value instanceof Number ? ((Number) value).intValue() : def;
	}

	@Override
	public void setTable(Object key, Object value) {
		super.setTable(key, value);
		if (slider != null) {
			apply(key, value);
			if ("selectedValue".equals(key) || "min".equals(key)) {
				slider.snapProgress();
			}
			slider.refreshLayout();
		}
	}

	@Override
	public Object getTable(Object key) {
		if ("selectedValue".equals(key) && slider != null) {
			return (double) slider.getCurrentValue();
		}
		return super.getTable(key);
	}

	private void apply(Object key, Object value) {
		if ("min".equals(key) || "max".equals(key)) {
			// the seek bar runs from 0 to max - min; min is added to the value read
			slider.setMinValue(number("min", 0));
			slider.setMaxValue(number("max", 100) - number("min", 0));
		} else if ("step".equals(key)) {
			slider.setKeyIncrement(number("step", 1));
		} else if ("selectedValue".equals(key) && value instanceof Number) {
			slider.setProgressValue(((Number) value).intValue());
		} else if ("thumbImage".equals(key)) {
			slider.setThumbDefault(value);
		} else if ("focusThumbImage".equals(key)) {
			slider.setThumbPressed(value);
		} else if ("leftSkin".equals(key)) {
			slider.setProgressSource(SkinFactory.getSkin(value));
		} else if ("rightSkin".equals(key)) {
			slider.setBackgroundSource(SkinFactory.getSkin(value));
		} else if ("thickness".equals(key) && value instanceof Number) {
			slider.setTrackThickness(((Number) value).intValue());
		} else if ("minLabel".equals(key)) {
			slider.setLeftLabelText(value instanceof String ? (String) value : "");
		} else if ("maxLabel".equals(key)) {
			slider.setRightLabelText(value instanceof String ? (String) value : "");
		} else if ("minLabelSkin".equals(key)) {
			slider.setLeftLabelSkin(SkinFactory.getSkin(value));
		} else if ("maxLabelSkin".equals(key)) {
			slider.setRightLabelSkin(SkinFactory.getSkin(value));
		} else if (ATTR_WIDGET_ISVISIBLE.equals(key)) {
			slider.setContainerVisibility(Boolean.FALSE.equals(value) ? View.GONE : View.VISIBLE);
		} else if (ATTR_WIDGET_ENABLE.equals(key)) {
			slider.setInteractive(!Boolean.FALSE.equals(value));
		} else if (ATTR_WIDGET_WIDTH.equals(key) && value instanceof Number) {
			slider.setWidth(DrawableSource.dpToPx(((Number) value).intValue()));
		} else if (ATTR_WIDGET_HEIGHT.equals(key) && value instanceof Number) {
			slider.setHeight(DrawableSource.dpToPx(((Number) value).intValue()));
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			KonyScripts.callFunction(super.getTable("onSlide"), this, (double) slider.getCurrentValue());
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// the value goes to the script as it changes and when the thumb is let go
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		KonyScripts.callFunction(super.getTable("onSelection"), this, (double) slider.getCurrentValue());
	}

	@Override
	public void cleanup() {
		super.cleanup();
		if (slider != null) {
			slider.cleanup();
			slider = null;
		}
	}
}
