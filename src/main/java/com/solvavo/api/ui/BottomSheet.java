package com.solvavo.api.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

/**
 * Bottom sheet dialog component.
 */
public final class BottomSheet extends BottomSheetDialog {

    DismissListener dismissListener;
    private DialogInterface.OnDismissListener dismissHandler;
    private DialogInterface.OnShowListener showHandler;

    ShowListener showListener;
    SlideListener slideListener;
    CollapsedListener collapsedListener;
    ExpandedListener expandedListener;
    SettlingListener settlingListener;
    DraggingListener draggingListener;

    private View contentView;
    /**
     * Used until setBlur is called.
     */
    private float dimAmount = 0.6f;
    private BottomSheetBehavior<View> sheetBehavior;

    /**
     * @param context  Context whose theme is to be used for creating {@link BottomSheetDialog}
     */
    public BottomSheet(Context context) {
        super(context);
        // The handlers are registered once here and read the listener fields when events happen,
        // so the setters work before or after show.
        dismissHandler = new DismissHandler(this);
        showHandler = new ShowHandler(this);
        this.setOnDismissListener(dismissHandler);
        this.setOnShowListener(showHandler);
    }

    /**
     * Specify the dismiss listener for this bottomsheet.
     * @param listener The listener instance to be set.
     */
    public final void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    /**
     * Specify the show listener for this bottomsheet.
     * @param listener The listener instance to be set.
     */
    public final void setShowListener(ShowListener listener) {
        showListener = listener;
    }

    /**
     * Specify the slide listener for this bottomsheet.
     * @param listener The listener instance to be set.
     */
    public final void setSlideListener(SlideListener listener) {
        slideListener = listener;
    }

    /**
     * Specify the collapsed listener for this bottomsheet.
     * @param listener The listener instance to be set.
     */
    public final void setCollapsedListener(CollapsedListener listener) {
        this.collapsedListener = listener;
    }

    /**
     * Specify the expanded listener for this bottomsheet.
     * @param listener The listener instance to be set.
     */
    public final void setExpandedListener(ExpandedListener listener) {
        this.expandedListener = listener;
    }

    /**
     * Specify the settling listener for this bottomsheet.
     * @param listener The listener instance to be set.
     */
    public final void setSettlingListener(SettlingListener listener) {
        this.settlingListener = listener;
    }

    /**
     * Specify the dragging listener for this bottomsheet.
     * @param listener The listener instance to be set.
     */
    public final void setDraggingListener(DraggingListener listener) {
        this.draggingListener = listener;
    }

    /**
     * Specify the dim amount behind the BottomSheet.
     * @param percentage Value in the range [0,100]. 0 gives full dimming, 100 gives none.
     */
    public final void setBlur(int percentage) {
        KonyApplication.getLogger().log(0, "KonyBottomSheet", "SetBlur = " + percentage);
        // 30 gives 0.7 and 100 gives 0. Because of abs, 150 gives 0.5 rather than a negative
        // value.
        this.dimAmount = Math.abs(1f - percentage / 100f);
        // The value is applied to the window only when a window exists.
        if (getWindow() != null) {
            this.getWindow().setDimAmount(dimAmount);
        }
    }

    @Override
    public final void dismiss() {
        super.dismiss();
    }

    /**
     * Clear all views in the BottomSheet
     */
    public final void removeAll() {
        // Does nothing unless the content is a ViewGroup.
        if (contentView instanceof ViewGroup) {
            ((ViewGroup) contentView).removeAllViews();
        }
    }

    @Override
    public final void setContentView(View view) {
        // A view that still has a parent cannot be added again; Android throws
        // IllegalStateException, so it is detached first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            KonyApplication.getLogger().log(0, "KonyBottomSheet", "The child being added already has a parent so removing it");
            parent.removeView(view);
        }
        this.contentView = view;
        super.setContentView(this.contentView);
        // The content's parent is created by super.setContentView, so this must run after it. Each
        // call replaces the behavior and its callback.
        sheetBehavior = BottomSheetBehavior.from((View) this.contentView.getParent());
        sheetBehavior.setBottomSheetCallback(new SheetCallback(this));
    }

    /**
     * Peek height used by the bottom sheet in collapsed state; ignored until a content view is set.
     *
     * @param peekHeight value of peek height such as 0,1,2,...
     */
    public final void setPeekHeight(int peekHeight) {
        // Calls made before setContentView are dropped, not stored.
        if (null != sheetBehavior) {
            sheetBehavior.setPeekHeight(peekHeight);
        }
    }

    /**
     * Skips the collapsed state when the sheet is hidden, if state is true.
     *
     * @param state boolean state as true or false
     */
    public final void setSkipCollapsed(boolean state) {
        if (null != sheetBehavior) {
            sheetBehavior.setSkipCollapsed(state);
        }
    }

    /**
     * Sets the state of the BottomSheet; only collapsed and expanded states are accepted.
     *
     * @param state integer state such as BottomSheetBehavior.STATE_COLLAPSED
     */
    public final void setState(int state) {
        if (null != sheetBehavior) {
            // Any other state, such as hidden, is silently ignored.
            if (state == BottomSheetBehavior.STATE_COLLAPSED
                    || state == BottomSheetBehavior.STATE_EXPANDED) {
                sheetBehavior.setState(state);
            }
        }
    }

    @Override
    public final void show() {
        KonyMain konyActContext = KonyMain.getActivityContext();
        if (konyActContext != null) {
            // Shows only while the activity exists and is not finishing, so no dialog window is
            // attached to an activity that is going away.
            if (konyActContext != null && !konyActContext.isFinishing()) {
                super.show();
            }
        }
    }

    public interface DismissListener {
        void onDismiss();
    }

    public interface ShowListener {
        void onShown();
    }

    public interface SlideListener {
        void onSlide(float offset);
    }

    public interface CollapsedListener {
        void onCollapsed();
    }

    public interface ExpandedListener {
        void onExpanded();
    }

    public interface SettlingListener {
        void onSettling();
    }

    public interface DraggingListener {
        void onDragging();
    }

}
