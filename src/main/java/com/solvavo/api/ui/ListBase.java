/*
 * Makes the ListView its own click and selection listener, and forwards just the row position to
 * one Listener. A cleared selection is ignored.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A ListView that reports its rows by position to one Listener: selected (by keys or trackball)
 * and clicked. Rows are itemGap px apart.
 */
public class ListBase extends ListView implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
    public interface Listener {
        void onItemSelected(int which);

        void onItemClicked(int which);
    }

    private Listener listener;

    public ListBase(Context context) {
        super(context);
    }

    /**
     * Both ListView callbacks are hooked up only here, once a Listener is given, because the
     * handlers call it directly.
     */
    public final void setItemListener(Listener listener) {
        this.listener = listener;
        setOnItemClickListener(this);
        setOnItemSelectedListener(this);
    }

    public final void setItemGap(int gap) {
        // The gap is the divider's height, in px.
        setDividerHeight(gap);
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        listener.onItemClicked(position);
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        listener.onItemSelected(position);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
