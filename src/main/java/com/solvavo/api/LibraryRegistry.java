package com.solvavo.api;

import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.AlertKeys;
import com.solvavo.api.ui.BrowserWidget;
import com.solvavo.api.ui.ComboBoxWidget;
import com.solvavo.api.ui.Host;
import com.solvavo.api.ui.KonyAlertDialog;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.LuaHorizontalImageStrip;
import com.solvavo.api.ui.LuaImageGallery;
import com.solvavo.api.ui.LuaImageGrid;
import com.solvavo.api.ui.LuaItemList;
import com.solvavo.api.ui.LuaLabel;
import com.solvavo.api.ui.LuaRichText;
import com.solvavo.api.ui.LuaScrollBox;
import com.solvavo.api.ui.LuaSlider;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.WebWidget;
import com.solvavo.api.ui.MapWidget;
import com.solvavo.api.ui.NativeContainerWidget;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;

import app.segment.CollectionViewWidget;
import app.segment.CommonUtil;
import app.segment.FlexContainer2;
import app.segment.RecyclerSegUI;

/**
 * The base UI library. Its methods act on widgets given as args[0]: show, destroy, add, addAt,
 * remove and widgets of a form; addOverlayWidgets and removeOverlayWidgets of a widget; and at
 * index 8 alert: {message, alertType} shown as the runtime's alert. Scripts reach it through the
 * widget libraries (getWidgetLibraries: the constructors the VM binds at their script paths, whose
 * instance methods forward here by name), Image2Lib, MvcLib and GlobalLib.
 */
public final class LibraryRegistry implements Library {
	private static final String[] methodNames = {"show", "destroy", "add", "addAt", "remove", "widgets",
			"addOverlayWidgets", "removeOverlayWidgets", "alert"};
	private static LibraryRegistry instance;
	private static WidgetLibrary formLibrary;
	private static Library[] widgetLibraries;
	private static Library chartLibrary;

	/**
	 * A widget constructor at a script path: createInstance makes the widget from its property
	 * table; its instance methods are the base library's of the same names.
	 */
	public abstract static class WidgetLibrary extends JSLibrary {
		private final String path;
		private final String[] methods;

		public WidgetLibrary(String path, String[] methods) {
			this.path = path;
			this.methods = methods;
		}

		protected abstract LuaWidget create(LuaTable props);

		@Override
		public Object createInstance(Object[] args, long jsRef) {
			return create(args.length > 0 && args[0] instanceof LuaTable ? (LuaTable) args[0] : new LuaTable());
		}

		@Override
		public String[] getMethods() {
			return methods;
		}

		@Override
		public String getNameSpace() {
			return path;
		}

		@Override
		public Object[] execute(int index, Object[] args) {
			Library base = getInstance();
			return base.execute(CommonUtil.indexMethods(base).get(methods[index]), args);
		}
	}

	public static synchronized Library getInstance() {
		if (instance == null) {
			instance = new LibraryRegistry();
		}
		return instance;
	}

	/** The Form constructor; its methods show, destroy, add, addAt, remove, widgets. */
	public static synchronized Library getFormLibrary() {
		if (formLibrary == null) {
			formLibrary = new WidgetLibrary("kony.ui.Form", new String[] {"show", "destroy", "add", "addAt", "remove", "widgets"}) {
				@Override
				protected LuaWidget create(LuaTable props) {
					return new LuaForm(props);
				}
			};
		}
		return formLibrary;
	}

	/**
	 * ChartLibrary's delegate, a stand-in: no chart view is part of the runtime. Each call keeps
	 * what it is given on the chart table passed first: setdata and updatedata its data, adddata
	 * rows added to that data, setProperties and setEvents their keys and values.
	 */
	public static synchronized Library getChartLibrary() {
		if (chartLibrary == null) {
			chartLibrary = new Library() {
				@Override
				public String[] getMethods() {
					return new String[] {"updatedata", "setdata", "adddata", "setProperties", "setEvents"};
				}

				@Override
				public String getNameSpace() {
					return null;
				}

				@Override
				public Object[] execute(int index, Object[] args) {
					LuaTable chart = (LuaTable) args[0];
					LuaTable given = (LuaTable) args[1];
					if (index == 2 && chart.getTable("data") instanceof LuaTable) {
						((LuaTable) chart.getTable("data")).list.addAll(given.list);
					} else if (index <= 2) {
						chart.setTable("data", given);
					} else {
						chart.map.putAll(given.map);
					}
					return null;
				}
			};
		}
		return chartLibrary;
	}

	/** What FlexContainerLibrary forwards the flex container's methods to. */
	public static Library getFlexContainerLibrary() {
		return FlexContainer2.METHODS;
	}

	/** The widget constructors that the VM binds at their script paths. */
	public static synchronized Library[] getWidgetLibraries() {
		if (widgetLibraries == null) {
			// one constructor a line; a widget whose classes are not in the build yet is left out
			widgetLibraries = new Library[] {
					getFormLibrary(),
					ComboBoxWidget.LIBRARY,
					LuaHorizontalImageStrip.LIBRARY,
					LuaImageGallery.LIBRARY,
					LuaImageGrid.LIBRARY,
					LuaItemList.LIBRARY,
					WebWidget.LIBRARY,
					BrowserWidget.LIBRARY,
					MapWidget.LIBRARY,
					Host.LIBRARY,
					NativeContainerWidget.LIBRARY,
					FlexContainer2.LIBRARY,
					LuaLabel.LIBRARY,
					LuaScrollBox.LIBRARY,
					LuaSlider.LIBRARY,
					LuaRichText.LIBRARY,
					com.solvavo.api.ui.LuaButton.LIBRARY,
					com.solvavo.api.ui.LuaListBox.LIBRARY,
					com.solvavo.api.ui.LuaRadioButtonGroup.LIBRARY,
					com.solvavo.api.ui.LuaTextBox.LIBRARY,
					com.solvavo.api.ui.LuaTextArea.LIBRARY,
					com.solvavo.api.ui.LuaPickerView.LIBRARY,
					com.solvavo.api.ui.LuaCarousel.LIBRARY,
					com.solvavo.api.ui.SegmentWidget.LIBRARY,
					com.solvavo.api.ui.LuaImage.LIBRARY,
					com.solvavo.api.ui.LuaImageStrip.LIBRARY,
					RecyclerSegUI.LIBRARY,
					CollectionViewWidget.LIBRARY,
					com.solvavo.api.ui.UserWidget.LIBRARY,
					com.solvavo.api.ui.ReactNativeContainerWidget.LIBRARY,
			};
		}
		return widgetLibraries;
	}

	@Override
	public String[] getMethods() {
		return methodNames;
	}

	@Override
	public String getNameSpace() {
		return null;
	}

	@Override
	public Object[] execute(int index, Object[] args) {
		switch (index) {
		case 0:
			form(args).show();
			break;
		case 1:
			form(args).destroy();
			break;
		case 2:
			for (int i = 1; i < args.length; i++) {
				form(args).add(widget(args[i]), Integer.MAX_VALUE);
			}
			break;
		case 3:
			form(args).add(widget(args[1]), ((Number) args[2]).intValue());
			break;
		case 4:
			form(args).remove(widget(args[1]));
			break;
		case 5:
			return new Object[] {form(args).getChildWidgets().toArray()};
		case 6:
		case 7:
			setOverlays(widget(args[0]), (LuaTable) args[1], index == 6);
			break;
		case 8:
			LuaTable config = (LuaTable) args[0];
			KonyAlertDialog dialog = new KonyAlertDialog(KonyMain.getActivityContext());
			dialog.setMessage(String.valueOf(config.getTable(AlertKeys.MESSAGE)));
			Object type = config.getTable(AlertKeys.ALERT_TYPE);
			dialog.setDialogType(type instanceof Number ? ((Number) type).intValue() : KonyAlertDialog.TYPE_INFO);
			dialog.show();
			break;
		default:
			break;
		}
		return null;
	}

	private static LuaForm form(Object[] args) {
		if (args.length == 0 || !(args[0] instanceof LuaForm)) {
			throw new LuaError(101, "Error", "Invalid argument: a form is expected");
		}
		return (LuaForm) args[0];
	}

	private static LuaWidget widget(Object arg) {
		if (!(arg instanceof LuaWidget)) {
			throw new LuaError(101, "Error", "Invalid argument: a widget is expected");
		}
		return (LuaWidget) arg;
	}

	/**
	 * Overlay widgets are drawn over a widget: their views go into the widget's view, after its
	 * content, so the view must be a ViewGroup.
	 */
	private static void setOverlays(LuaWidget target, LuaTable overlays, boolean add) {
		View view = target.getWidget();
		if (!(view instanceof ViewGroup)) {
			throw new LuaError(101, "Error", "Invalid argument: the widget can't hold overlay widgets");
		}
		ArrayList<LuaWidget> list = new ArrayList<LuaWidget>();
		for (Object o : overlays.list) {
			list.add(widget(o));
		}
		for (LuaWidget overlay : list) {
			overlay.removeFromParent();
			if (add) {
				((ViewGroup) view).addView(overlay.getWidget());
				overlay.setParent(target);
			}
		}
	}
}
