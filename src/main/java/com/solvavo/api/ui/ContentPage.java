package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewGroup;

import runtime.PageContainer;

/**
 * The scrolling content of a form: getScrollView() goes into the form, getContentLayout() holds
 * the widgets. A paged content shows its children one page at a time.
 */
public interface ContentPage {
	void setPaged(boolean paged);

	void setScrollable(boolean scrollable);

	void setPageIndex(int index);

	void setPageType(int type);

	void setOverScroll(boolean overScroll);

	void setPageChangeListener(PageContainer.PageChangeListener listener);

	void setInputHandler(StateListener listener);

	void setOrientation(int orientation);

	ViewGroup getContentLayout();

	ViewGroup getScrollView();

	void scrollPageTo(long page, long offset, boolean horizontal);

	void addPageView(View view, ViewGroup.LayoutParams params);

	void addPageViewAt(View view, int index, ViewGroup.LayoutParams params);

	void insertView(View view, int index);

	void appendView(View view);

	void removePageView(View view);

	void selectPage(long page);

	void refreshPage();

	void scrollContentTo(int x, int y);

	void setContentEnabled(boolean enabled);

	void setContentClickable(boolean clickable);

	void scrollToTop();

	void setPagingEnabled(boolean enabled);

	void setChildLayoutListener(PageContainer.ChildLayoutParams listener);
}
