/*
 * Contract for a layout component. It sets scroll offset and position, spacing and header, footer
 * and page sizes. It brackets work with beginLayout and endLayout, and answers queries on
 * visibility, scrolling, direction, animation, selection and position range.
 */
package app.segment;

public interface LayoutCallbacks {
    void setScrollOffset(int offset);

    void setScrollPosition(int position);

    void setItemSpacing(int spacing);

    void setHeaderSize(int size);

    void setFooterSize(int size);

    void setPageSize(int size);

    void resetLayout();

    void beginLayout();

    void endLayout();

    int getVisibleCount();

    void refreshLayout();

    boolean isScrollable();

    boolean isReversed();

    boolean isAnimating();

    boolean isSelectable();

    int getItemCount2();

    int getFirstPosition();

    int getLastPosition();
}
