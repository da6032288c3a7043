/*
 * Callbacks a view transition receives for reset, view changes, layout passes and scrolling.
 */
package app.segment;

import android.view.View;

public interface ViewTransitionCallback {

    void onReset();

    void onViewChange(View view, int event, RowTag layoutparams);

    void onViewLayout(View v, int right, int bottom, RowTag params);

    void onScroll(int x, int y);

}
