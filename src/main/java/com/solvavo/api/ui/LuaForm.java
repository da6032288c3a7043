package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;

import app.segment.DragEventListener;
import app.segment.EventLogger;
import app.segment.SkinFactory;

/**
 * The Form widget: a FormContainer holding the views of the widgets added to it. Properties: id,
 * title, skin (the form's background); events (script functions, called with the form): preShow
 * before it shows, postShow once it is the activity's content, onHide when another form replaces
 * it, onDeviceBack on the back key (the form then stays); onTouchStart, onTouchMove, onTouchEnd
 * (form, x, y in dp). Its children are read as form[childId].
 */
public final class LuaForm extends LuaWidget implements FormContainer.FormShowListener, FormContainer.FormHideListener, FormHeightListener {
	/** 9: a form that handles the back key itself outside native mode (onBackKey(true)). */
	public int formType;
	private FormContainer form;
	private final ArrayList<LuaWidget> children = new ArrayList<LuaWidget>();

	public LuaForm(LuaTable props) {
		super(props, null);
		KonyScripts.registerForm(this);
	}

	@Override
	public View getWidget() {
		if (form == null) {
			form = new FormContainer(KonyMain.getActivityContext());
			form.setTag(this);
			form.setPageType(0);
			// the content lies between the header and the footer (below the title bar)
			form.setHeaderFixed(false);
			form.setFooterFixed(false);
			form.setHeaderAttached(false);
			form.setFormId(getID());
			form.setShowListener(this);
			form.setHideListener(this);
			form.setFormHeightListener(this);
			form.setTouchDispatcher(new DragEventListener(this));
			for (Object key : map.keySet().toArray()) {
				apply(key, map.get(key));
			}
			for (LuaWidget child : children) {
				form.addHeaderOrPage(child.getWidget());
			}
			widgetState = KONY_WIDGET_RESTORE;
		}
		return form;
	}

	public FormContainer getFormContainer() {
		return form;
	}

	@Override
	public void setTable(Object key, Object value) {
		super.setTable(key, value);
		if (form != null) {
			apply(key, value);
		}
	}

	private void apply(Object key, Object value) {
		if ("title".equals(key)) {
			form.setTitle(value instanceof String ? (String) value : null);
		} else if (ATTR_WIDGET_SKIN.equals(key)) {
			form.applyBackground(SkinFactory.getSkin(value));
		}
	}

	@Override
	public ArrayList<LuaWidget> getChildWidgets() {
		return children;
	}

	@Override
	public LuaWidget getChildWidget(String id) {
		Object child = getTable(id);
		return child instanceof LuaWidget && children.contains(child) ? (LuaWidget) child : null;
	}

	/** Adds a widget at index of the content (at its end when index is past it). */
	public void add(LuaWidget child, int index) {
		child.removeFromParent();
		if (child.getID() != null) {
			super.setTable(child.getID(), child);
		}
		children.add(Math.min(index, children.size()), child);
		child.setParent(this);
		if (form != null) {
			form.addChildView(child.getWidget(), index);
		}
	}

	public void remove(LuaWidget child) {
		if (children.remove(child)) {
			child.removeFromParent();
			if (child.getID() != null) {
				super.setTable(child.getID(), null);
			}
		}
	}

	/** Shows the form: preShow, then it becomes the activity's content. */
	public void show() {
		KonyScripts.callFunction(getTable("preShow"), this);
		EventLogger.notifyWidgetEvent(this, "FormPreShow", getID());
		((FormContainer) getWidget()).show();
	}

	/** Releases the form's views; showing it again builds them anew. The form on screen stays. */
	public void destroy() {
		KonyMain activity = KonyMain.getActivityContext();
		if (form == null || (activity != null && activity.activeForm == this)) {
			return;
		}
		cleanup();
		form.cleanup();
		if (form.getParent() != null) {
			((ViewGroup) form.getParent()).removeView(form);
		}
		form = null;
		for (LuaWidget child : children) {
			child.cleanup();
		}
	}

	@Override
	public void onShow() {
		KonyScripts.callFunction(getTable("postShow"), this);
	}

	@Override
	public void onHide() {
		EventLogger.notifyWidgetEvent(this, "FormOnHide", getID());
		KonyScripts.callFunction(getTable("onHide"), this);
	}

	/** The content is laid out again for the height it now has. */
	@Override
	public void onFormHeightChanged(int height) {
		form.requestContentLayout();
	}

	/**
	 * The back key: onDeviceBack, when set, gets it. With handleInForm the form keeps the key even
	 * without one. True when the key is used up.
	 */
	public boolean onBackKey(boolean handleInForm) {
		Object callback = getTable("onDeviceBack");
		if (callback instanceof com.solvavo.vm.Function) {
			KonyScripts.callFunction(callback, this);
			return true;
		}
		return handleInForm;
	}
}
