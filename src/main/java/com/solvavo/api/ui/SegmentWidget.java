/*
 * A script-facing toast widget: property values from a Lua table are stored in the inherited table
 * and mirrored into typed fields, and show() displays either plain text or a template view through
 * a ToastHelper. The constructor and setTable both keep the table and the fields in step.
 * setTemplate collects the template's child ids, and show() walks those ids to copy per-widget
 * values from data through widgetDataMap. computeOffsets runs before each display because it
 * refreshes the screen size and turns alignConfig x/y into pixel offsets.
 */
package com.solvavo.api.ui;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;

import app.segment.CommonUtil;
import app.segment.ConstraintLayout;
import app.segment.Localizer;
import app.segment.MvcUtils;

import com.solvavo.android.KonyMain;
import com.solvavo.api.LibraryRegistry;
import com.solvavo.libintf.Library;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;

public final class SegmentWidget extends LuaWidget {
	/** The toast's constructor at its script path, kony.ui.Toast; show() shows it. */
	public static final Library LIBRARY = new LibraryRegistry.WidgetLibrary("kony.ui.Toast", new String[] {"show"}) {
		@Override
		protected LuaWidget create(LuaTable props) {
			return new SegmentWidget(props);
		}

		@Override
		public Object[] execute(int index, Object[] args) {
			((SegmentWidget) args[0]).show();
			return null;
		}
	};

	/**
	 * Filled by computeOffsets from the display metrics; height is the screen height minus
	 * KonyMain.statusBarHeight. Both stay 0 until the first display.
	 */
	private int availableHeight=0;
	private int availableWidth=0;
	private String text="";
	/**
	 * 1 only when the script duration equals exactly 1, otherwise 0; for example, duration 2 gives
	 * 0.
	 */
	private int longDuration=0;
	private int gravity = Gravity.CENTER;
	private int offsetX=0;
	private int offsetY=0;
	private boolean onlyInForeground=false;
	private LuaTable widgetDataMap=null;
	private GestureWidget templateWidget=null;
	private LuaTable data=null;
	private LinkedHashSet<String> widgetIds=null;
	/**
	 * Temporary holder reused by the constructor and computeOffsets; its value means nothing
	 * between calls.
	 */
	private Object scratch_value = null;

    private ToastHelper layoutHelper;
	private String automationProperty=null;

	/**
	 * Each recognised key that is present and not nil is stored in the inherited table and
	 * mirrored into its field; absent keys keep the field defaults.
	 */
	public  SegmentWidget(LuaTable m){
		super(0,null==m?0:m.map.size(),1.0f,true);
		if((scratch_value=m.getTable("text"))!=LuaNil.nil) {
			super.setTable("text",scratch_value);
			text = CommonUtil.valueOrDefault(scratch_value,2,"").toString();
		}
		if((scratch_value=m.getTable("duration"))!=LuaNil.nil) {
			super.setTable("duration",scratch_value);
			scratch_value = CommonUtil.valueOrDefault(scratch_value,1,0.0);
			longDuration = ((Double)scratch_value).doubleValue()==1?1:0;
		}
		if((scratch_value=m.getTable("alignConfig"))!=LuaNil.nil) {
			super.setTable("alignConfig",scratch_value);
			if(scratch_value instanceof LuaTable) {
				// Only gravity is read here, defaulting to CENTER; x and y are converted later in
				// computeOffsets, because pixel offsets depend on the current screen size.
				gravity = (int)(double)(Double)CommonUtil.valueOrDefault(((LuaTable)(scratch_value)).getTable("gravity"),1,(double)Gravity.CENTER);
			}
			else {
				// A non-table alignConfig means centred with no offsets.
				gravity = Gravity.CENTER;
				offsetX = 0;
				offsetY=0;
			}
		}
		if((scratch_value=m.getTable("template"))!=LuaNil.nil) {
			// A string template is resolved before it is stored, so the table always holds the
			// resolved object that show() reads.
			if(scratch_value instanceof String)
				scratch_value = MvcUtils.initializeSubView(scratch_value);
			super.setTable("template",scratch_value);
			// templateWidget is still null here, so setTemplate has nothing to detach.
			setTemplate(scratch_value,templateWidget);
		}
		if((scratch_value=m.getTable("widgetDataMap"))!=LuaNil.nil) {
			super.setTable("widgetDataMap",scratch_value);
			// widgetDataMap and data must be LuaTables when given; any other type throws
			// ClassCastException.
			widgetDataMap = (LuaTable) scratch_value;
		}
		if((scratch_value=m.getTable("data"))!=LuaNil.nil) {
			super.setTable("data",scratch_value);
			data = (LuaTable) scratch_value;
		}
		if((scratch_value=m.getTable("showOnlyInForeground"))!=LuaNil.nil) {
			super.setTable("showOnlyInForeground",scratch_value);
			scratch_value = CommonUtil.toBoolean(scratch_value);
			// When toBoolean returns null, the flag keeps its previous value.
			if(scratch_value!=null)
				onlyInForeground = ((Boolean)scratch_value);
		}
        layoutHelper = new ToastHelper(KonyMain.getAppContext());
	}

	@Override
	public final String getType() {
		return null;
	}

	public final void show() {
	    // With onlyInForeground set, the toast shows only while KonyMain.activityState is 1;
	    // otherwise it always shows.
	    boolean showcondition = onlyInForeground?(KonyMain.activityState==1):true;

	    if(showcondition) {
            if(KonyMain.getActivityContext()!=null) {
                Object vt = super.getTable("template");
                // Without a GestureWidget template, the text property is shown instead.
                if(!(vt instanceof GestureWidget)) {
                    showPlainText(true,longDuration,text);
                    return;
                }
                int duration=longDuration;
                LuaTable data=this.data;
                // Must run before the view is sized: it refreshes availableHeight, passed to the
                // ConstraintLayout below.
                computeOffsets();
                LuaWidget template=((GestureWidget)vt).findChildAnimation(null);
			    if(null!=data) {
                    GestureWidget templateContainer=(GestureWidget)template;
                    Hashtable dataMap=data.map;
                    Object value=null;
                    // widgetDataMap maps a child id to a key in data. For example, widgetDataMap
                    // {lbl1: "msg"} with data {msg: "Hi"} sets "Hi" as lbl1's default property and
                    // makes it visible. Only label, button, image, text box, text area and rich
                    // text children are filled.
                    if(null!=widgetDataMap) {
                        Hashtable wdataMap=widgetDataMap.map;
                        Iterator<String> it = widgetIds.iterator();
                        while(it.hasNext()) {
                            String lwidget = it.next();
                            value = templateContainer.getTable(lwidget);
                            if(value != null && value != LuaNil.nil) {
                                LuaWidget lw=(value instanceof LuaWidget)?(LuaWidget)value:null;
                                if(lw!=null && (lw instanceof LuaLabel || lw instanceof LuaButton || lw instanceof LuaImage || lw instanceof LuaTextBox || lw instanceof LuaTextArea || lw instanceof LuaRichText)) {
                                    Object wid = wdataMap.get(lwidget);
                                    if(wid!=null) {
                                        Object wdata = dataMap.get(wid);
                                        // A child with no data entry is hidden and skips the
                                        // visibility rules below.
                                        if(wdata==null||wdata==LuaNil.nil){
                                            wdata=new LuaTable();
                                            if(!(lw instanceof GestureWidget))
                                                lw.setVisibility(false);
                                            continue;
                                        }
                                        if(wdata instanceof LuaTable)
                                            copyProperties(lw,(LuaTable)wdata);
                                        else {
                                            lw.setTable(lw.getWidgetDefaultProperty(), wdata);
                                        }
                                        // If copied properties made the child invisible, it stays
                                        // hidden. An empty string hides non-input widgets.
                                        if(!((boolean)lw.getTable(ATTR_WIDGET_ISVISIBLE)))
                                            continue;
                                        if(wdata.equals("")&&!lw.isInputWidget())
                                            lw.setVisibility(false);
                                        else
                                            lw.setVisibility(true);
                                    }
                                }
                            }
                        }
                    }
                    // An entry keyed by the container's own id carries properties for the
                    // container itself.
                    value=dataMap.get((String)templateContainer.getTable(ATTR_WIDGET_ID));
                    if(value instanceof LuaTable) {
                        copyProperties(templateContainer,(LuaTable)value);
                    }
			    }

                View view= template.getWidget();
                int gravity = this.gravity;
                int offsetX = this.offsetX;
                int offsetY=this.offsetY;
                // The layout is marked standalone and sized against the screen height minus the
                // status bar, as computed above.
                if(view instanceof ConstraintLayout) {
                    ((ConstraintLayout)view).setStandalone(true);
                    ((ConstraintLayout)view).setAvailableHeight(availableHeight);
                }

                // Concatenates the template's string, duration, gravity, offsets and the
                // foreground flag. For example, duration 1, gravity 17, offsets 0 and 0, and false
                // give a suffix of "11700false".
                automationProperty=vt.toString()+duration+gravity+offsetX+offsetY+onlyInForeground;
                super.setTable("automationProperty", automationProperty);
                layoutHelper.setToastView(view, duration);
                layoutHelper.setToastGravity(gravity, offsetX, offsetY);
                layoutHelper.show();

            }
            else {
                showPlainText(true,longDuration,text);
                return;
            }
        }
	}

	/**
	 * No-op for a non-GestureWidget or for the same widget. Otherwise the old template is detached
	 * from the template manager, the ids are cleared so stale ones from the old template do not
	 * remain, the new ids are collected, and the new template is attached.
	 */
	private void setTemplate(Object vt,GestureWidget widget) {
		if(!(vt instanceof GestureWidget))
			return;
		if(((GestureWidget)vt)==(Object)widget) {
			return;
		}

		if(widget!=null) {
			KonyMain.getTemplateManager().detach(this, widget);
		}
		this.templateWidget=((GestureWidget)vt);
		if(widgetIds!=null)
			widgetIds.clear();
		collectWidgetIds(templateWidget);
		KonyMain.getTemplateManager().attach(this, templateWidget);
	}

	private void showPlainText(boolean reload,int duration,String text) {
	    // Blank or whitespace-only text shows nothing.
	    if(text.trim().isEmpty()) {
            return;
        }
        computeOffsets();
        automationProperty=text+duration+gravity+offsetX+offsetY+onlyInForeground;
        super.setTable("automationProperty", automationProperty);
        layoutHelper.setToastText(text, duration);
        layoutHelper.setToastGravity(gravity,offsetX,offsetY);
        layoutHelper.show();
    }

	/**
	 * Keys are interned so that the identity comparisons below match. visible and isVisible both
	 * set isVisible, enable sets the enabled attribute, an i18n key is localized into the label,
	 * and JSNull becomes a Java null.
	 */
	private static void copyProperties(LuaTable lw,LuaTable customData) {
		Enumeration<String> enu=customData.map.keys();
		String key=null;
		while(enu.hasMoreElements()) {
			key=enu.nextElement().intern();
			if(key==ATTR_WIDGET_VISIBLE||key==ATTR_WIDGET_ISVISIBLE)
				lw.setTable(ATTR_WIDGET_ISVISIBLE,customData.getTable(key));
			else if(key==(Object)ATTR_WIDGET_ENABLE)
				lw.setTable(ATTR_WIDGET_SET_ENABLED,customData.getTable(key));
			else if(key==(Object)ATTR_WIDGET_Label_I18NKEY)
				lw.setTable(ATTR_WIDGET_LABEL, Localizer.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[] {customData.getTable(key)}));
			else {
				Object value=customData.getTable(key);
				if(value == JSNull.jsNull) {
					value = null;
				}
				lw.setTable(key,value);
			}
		}
	}

	/**
	 * Walks the template depth-first, adding children before their parent; the LinkedHashSet keeps
	 * insertion order and drops repeats. For container c with children a and group g holding b,
	 * the order is a, b, g, c, where g's second add is dropped. Each child is also marked with
	 * setSegUIWidgetType.
	 */
	private void collectWidgetIds(GestureWidget widget) {
		if(widgetIds==null)
			widgetIds=new LinkedHashSet<String>();
		// A null template adds no ids.
		if(widget==null)
			return;
		LuaWidget lwidget=null;
		ArrayList<LuaWidget> chwidgets=widget.children;
		int length=chwidgets.size();
		for(int i=0;i<length;i++) {
			lwidget=chwidgets.get(i);
			if(lwidget instanceof GestureWidget)
				collectWidgetIds((GestureWidget)lwidget);
			lwidget.setSegUIWidgetType();
			widgetIds.add(lwidget.getTable(ATTR_WIDGET_ID).toString());
		}
		widgetIds.add(widget.getTable(ATTR_WIDGET_ID).toString());
	}

	/**
	 * Width and height come from the default display. x and y are parsed by FlexMath relative to
	 * availableWidth and availableHeight, with 100 used when a size is -1. Without an activity
	 * context, both offsets become 0.
	 */
	private void computeOffsets() {
		if(KonyMain.getActivityContext()!=null){
		    DisplayMetrics displayMetrics = new DisplayMetrics();
		    KonyMain.getActivityContext().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		    availableWidth = displayMetrics.widthPixels;

		    displayMetrics = new DisplayMetrics();
		    KonyMain.getActivityContext().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		    availableHeight = displayMetrics.heightPixels- KonyMain.statusBarHeight;
			// Reads alignConfig from the table rather than a field, so changes made through
			// setTable apply at the next display.
			if((scratch_value=super.getTable("alignConfig"))!=LuaNil.nil) {
                if(scratch_value instanceof LuaTable) {
                    Object x=((LuaTable)(scratch_value)).getTable("x");
                    offsetX=(int)ConstraintLayout.FlexMath.toPixels(ConstraintLayout.FlexMath.parseDimension(x),ConstraintLayout.FlexMath.PX,availableWidth==-1?100:availableWidth);
                    Object y=((LuaTable)(scratch_value)).getTable("y");
                    offsetY=(int)ConstraintLayout.FlexMath.toPixels(ConstraintLayout.FlexMath.parseDimension(y),ConstraintLayout.FlexMath.PX,availableHeight==-1?100:availableHeight);
                }
            }
        }
		else {
			offsetX=0;
			offsetY=0;
		}
	}

	/**
	 * The toast is not placed in a layout, so its own view and size are null or 0, and the sizing,
	 * styling, focus and visibility setters below do nothing.
	 */
	@Override
	public final View getWidget() {
		return null;
	}

	@Override
	public final int getWidth() {
		return 0;
	}

	@Override
	public final void setWidth(int width) {
	}

	@Override
	public final void setHeight(int height) {
	}

	@Override
	public final void setFontColor(Object[] props) {
	}

	@Override
	public final void setEnabled(boolean value) {
	}

	@Override
	public final void setVisibility(boolean value) {    
	}

	@Override
	public final void setFocus() {
	}

	/**
	 * The value is stored in the table first, then the key is cast to String and interned so ==
	 * matches the literals below; a non-String key throws ClassCastException.
	 */
	@Override
	public final void setTable(Object key,Object value) {
		super.setTable(key,value);
		key=((String)key).intern();
		if(key=="text") {
			text = CommonUtil.valueOrDefault(value,2,"").toString();
		}
		else if(key=="duration") {
			value = CommonUtil.valueOrDefault(value,1,0.0);
			longDuration = ((Double)value).doubleValue()==1?1:0;
		}
		else if(key=="alignConfig") {
			// Offsets are reset here and recomputed from alignConfig at display time.
			gravity = Gravity.CENTER;
			offsetX = 0;
			offsetY=0;
			if(value!=LuaNil.nil&&value instanceof LuaTable)
                gravity = (int)(double)(Double)CommonUtil.valueOrDefault(((LuaTable)(value)).getTable("gravity"),1,(double)Gravity.CENTER);
        }
		else if(key=="template") {
		    if(value instanceof String) {
		        value = MvcUtils.initializeSubView(value);
		        // show() reads the resolved template from the table
		        super.setTable("template",value);
		    }
            // A non-GestureWidget value leaves templateWidget unchanged, but show() reads the
            // table entry, not this field.
            setTemplate(value,templateWidget);
		}
		else if(key=="widgetDataMap") {
			// A null or nil value clears the mapping, so show() skips the per-child copy.
			if(value==null||value==LuaNil.nil) {
				widgetDataMap=null;
				return;
			}
			widgetDataMap=(LuaTable)value;
		}
		else if(key=="data") {
			// nil clears the data; any non-table value throws ClassCastException.
			if(value!=LuaNil.nil) {
			    data=(LuaTable)value;
			}
			else {
				data=null;
			}
		}
		else if(key=="showOnlyInForeground") {
			value = CommonUtil.toBoolean(value);
			if(value!=null)
				onlyInForeground = ((Boolean)value);
		}
	}

	/**
	 * Child, id and property lookups return null, since the toast exposes no widget tree of its
	 * own.
	 */
	@Override
	public final LuaWidget getChildWidget(String childId) {
		return null;
	}

	@Override
	public final String getID() {
		return null;
	}

	@Override
	public final Object getProperty(String property) {
		return null;
	}

	@Override
	public final Hashtable getProperties() {
		return null;
	}

	@Override
	public final LuaWidget getParent() {
		return null;
	}

	@Override
	public final void handleOrientationChange(int orientation) {	
	}

	@Override
	public final ArrayList<LuaWidget> getChildWidgets() {
		return null;
	}

	@Override
	public final void setWeight() {
	}

}
