/*
 * Every content change (adding, inserting or removing views) and every page request goes through
 * showPage. While paged, showPage hides all children but one and tells the listeners when the
 * shown page changes. currentPage is the single piece of page state: setPageIndex writes it
 * silently, while showPage clamps it, updates visibility and notifies. The fling detector sees
 * every touch event on both the intercept and the touch paths, and setScrollable gates only the
 * scroll view's own handling, so page swipes still work when scrolling is off.
 */
package runtime;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.solvavo.api.ui.ContentPage;
import com.solvavo.api.ui.StateListener;

/**
 * A form's content: a vertical scroll view around a LinearLayout that holds the widgets. Paged,
 * each child of the layout is a page and only the selected one shows; a horizontal fling moves to
 * the next or previous page while paging is enabled.
 */
public class PageContainer extends ScrollView implements ContentPage {
	/** The state key under which the selected page reaches the input handler. */
	public static final String CURRENT_PAGE = "currentPage";

	/** 1 once the page is found nested in a form's content (FormContainer.markNestedPages). */
	public int nestedState;
	/**
	 * The only child of the scroll view; every page or widget view is added to it rather than to
	 * this view.
	 */
	private final LinearLayout content;
	private final GestureDetector flingDetector;
	private boolean paged;
	private boolean scrollable = true;
	private boolean pagingEnabled = true;
	private boolean header;
	private boolean footer;
	private int pageType;
	/**
	 * setPageIndex writes this directly, so a later showPage of the same index hides the other
	 * pages but sends no notification.
	 */
	private int currentPage;
	private boolean selectOnScroll;
	private PageChangeListener changeListener;
	private PageSelectListener selectListener;
	private StateListener inputHandler;
	private ChildLayoutParams childLayoutListener;

	/** Told the page shown after it changed. */
	public interface PageChangeListener {
		void onPageChanged(int page);
	}

	/** Told the page selected by a swipe (and, when asked for, by selectPage). */
	public interface PageSelectListener {
		void onPageSelected(int page);
	}

	/** Told each child of the content once it is laid out. */
	public interface ChildLayoutParams {
		void onChildLayout(View child);
	}

	public PageContainer(Context context) {
		super(context);
		content = new LinearLayout(context);
		addView(content, new ScrollView.LayoutParams(ScrollView.LayoutParams.MATCH_PARENT, ScrollView.LayoutParams.WRAP_CONTENT));
		// Stretches the content to the viewport's height when it is shorter, so a short page still
		// fills the form.
		setFillViewport(true);
		flingDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// A fling counts only when its horizontal speed is at least its vertical speed;
				// otherwise it is left for scrolling.
				if (!paged || !pagingEnabled || Math.abs(vx) < Math.abs(vy)) {
					return false;
				}
				// A leftward fling (negative vx) goes to the next page; e.g. on page 2, vx -900
				// and vy 100 show page 3. At the last page the index is clamped and nothing is
				// announced.
				showPage(currentPage + (vx < 0 ? 1 : -1), true);
				return true;
			}
		});
	}

	@Override
	public void setPaged(boolean paged) {
		boolean wasPaged = this.paged;
		this.paged = paged;
		// showPage returns early when not paged, so leaving paged mode must make the hidden pages
		// visible here.
		if (wasPaged && !paged) {
			for (int i = 0; i < content.getChildCount(); i++) {
				content.getChildAt(i).setVisibility(VISIBLE);
			}
		}
		showPage(currentPage, false);
	}

	public boolean isPaged() {
		return paged;
	}

	@Override
	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	@Override
	public void setPageIndex(int index) {
		currentPage = index;
	}

	@Override
	public void setPageType(int type) {
		pageType = type;
	}

	public int getPageType() {
		return pageType;
	}

	@Override
	public void setOverScroll(boolean overScroll) {
		setOverScrollMode(overScroll ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
	}

	@Override
	public void setPageChangeListener(PageChangeListener listener) {
		changeListener = listener;
	}

	/** With selectOnScroll, selectPage also tells the listener, not only swipes. */
	public void setPageSelectListener(boolean selectOnScroll, PageSelectListener listener) {
		this.selectOnScroll = selectOnScroll;
		selectListener = listener;
	}

	@Override
	public void setInputHandler(StateListener listener) {
		inputHandler = listener;
	}

	@Override
	public void setOrientation(int orientation) {
		content.setOrientation(orientation);
	}

	@Override
	public ViewGroup getContentLayout() {
		return content;
	}

	@Override
	public ViewGroup getScrollView() {
		return this;
	}

	public void setHeader(boolean header) {
		this.header = header;
	}

	public boolean isHeader() {
		return header;
	}

	public void setFooter(boolean footer) {
		this.footer = footer;
	}

	public boolean isFooter() {
		return footer;
	}

	@Override
	public void scrollPageTo(long page, long offset, boolean horizontal) {
		selectPage(page);
		// A horizontal offset scrolls the inner layout and a vertical one scrolls this view; the
		// other axis is reset to 0.
		scrollContentTo(horizontal ? (int) offset : 0, horizontal ? 0 : (int) offset);
	}

	@Override
	public void addPageView(View view, ViewGroup.LayoutParams params) {
		content.addView(view, params);
		showPage(currentPage, false);
	}

	@Override
	public void addPageViewAt(View view, int index, ViewGroup.LayoutParams params) {
		content.addView(view, index, params);
		showPage(currentPage, false);
	}

	@Override
	public void insertView(View view, int index) {
		content.addView(view, index);
		showPage(currentPage, false);
	}

	@Override
	public void appendView(View view) {
		content.addView(view);
		showPage(currentPage, false);
	}

	@Override
	public void removePageView(View view) {
		content.removeView(view);
		showPage(currentPage, false);
	}

	@Override
	public void selectPage(long page) {
		// The long index is cast to int, and the select listener hears of this change only when
		// selectOnScroll was set.
		showPage((int) page, selectOnScroll);
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/** Paged: shows page (clamped to the pages there are) alone; a new page is announced. */
	private void showPage(int page, boolean select) {
		int count = content.getChildCount();
		if (!paged || count == 0) {
			return;
		}
		// The index is clamped: with 3 pages, 5 shows page 2 and -1 shows page 0.
		page = Math.max(0, Math.min(page, count - 1));
		// Visibility is reapplied even when the page is unchanged, so views added or removed since
		// then are shown or hidden correctly.
		for (int i = 0; i < count; i++) {
			content.getChildAt(i).setVisibility(i == page ? VISIBLE : GONE);
		}
		if (page == currentPage) {
			return;
		}
		currentPage = page;
		if (changeListener != null) {
			changeListener.onPageChanged(page);
		}
		if (select && selectListener != null) {
			selectListener.onPageSelected(page);
		}
		if (inputHandler != null) {
			inputHandler.updateState(CURRENT_PAGE, Double.valueOf(page));
		}
	}

	@Override
	public void refreshPage() {
		content.requestLayout();
		content.invalidate();
	}

	@Override
	public void scrollContentTo(int x, int y) {
		// x scrolls the content layout inside, and y scrolls this vertical view.
		content.scrollTo(x, 0);
		scrollTo(0, y);
	}

	@Override
	public void setContentEnabled(boolean enabled) {
		content.setEnabled(enabled);
		// Only direct children are changed; views nested inside them keep their state.
		for (int i = 0; i < content.getChildCount(); i++) {
			content.getChildAt(i).setEnabled(enabled);
		}
	}

	@Override
	public void setContentClickable(boolean clickable) {
		content.setClickable(clickable);
	}

	@Override
	public void scrollToTop() {
		scrollTo(0, 0);
	}

	@Override
	public void setPagingEnabled(boolean enabled) {
		pagingEnabled = enabled;
	}

	@Override
	public void setChildLayoutListener(ChildLayoutParams listener) {
		childLayoutListener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// This runs on every layout pass, not only when changed is true, so the listener may see
		// the same child many times.
		if (childLayoutListener != null) {
			for (int i = 0; i < content.getChildCount(); i++) {
				childLayoutListener.onChildLayout(content.getChildAt(i));
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The detector is fed every event, including the down event, so it can measure a fling
		// even when the scroll view takes the gesture; a recognized fling takes the event away
		// from the children.
		boolean fling = flingDetector.onTouchEvent(ev);
		return fling || (scrollable && super.onInterceptTouchEvent(ev));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean fling = flingDetector.onTouchEvent(ev);
		return fling || (scrollable && super.onTouchEvent(ev));
	}
}
