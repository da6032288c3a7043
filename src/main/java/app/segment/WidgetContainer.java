/*
 * Declares the view, child, layout, focus and animation setters a container widget offers; beyond
 * those it holds only two Boolean constants.
 */
package app.segment;

import android.view.View;

import com.solvavo.api.ui.DrawableSource;

import java.util.LinkedHashMap;

/**
 * Operations a container widget exposes to the animation code. Children are passed as DrawableSource.
 */
public interface WidgetContainer {

    // **********************************************************************************************
    // DEFINITIONS   
    static final Boolean ENABLED = Boolean.TRUE;
    /**
     * Like every interface field these are implicitly public static final; they are the boxed
     * Boolean.TRUE and Boolean.FALSE.
     */
    static final Boolean DISABLED = Boolean.FALSE;
    // **********************************************************************************************
    // INTERFACE  

    void setEnabled(boolean enabled);

    /**
     * Takes a plain Android View, while addChild and removeChild take DrawableSource children.
     */
    void addView(View view);

    void removeView(View view);

    void addChild(DrawableSource child);

    void removeChild(DrawableSource child);

    void attachChild(DrawableSource child);

    /**
     * A LinkedHashMap keeps insertion order, so an implementation that iterates it sees the
     * properties in the order they were put.
     */
    void setProperties(LinkedHashMap<Integer, Object> properties);

    void setEvent(AnimationEvent event);

    void setOptions(AnimationOptions options);

    void setText(String text);

    void setTitle(String title);

    void applyVisibility(int visibility);

    void setPadding(int[] padding);

    void setMargin(int[] margin);

    void cleanup();

    /**
     * Sets both sides at once, while setHeight takes only the height.
     */
    void setSize(int width, int height);

    void showContent();

    void hideContent();

    void requestFocusView();

    void refreshView();

    View getContentView();

    void bindWidget(DrawableSource child);

    int getMode();

    View getView();

    int getOverflow();

    void selectWidget(DrawableSource child);

    void setFocus();

    void setHeight(int height);

    void setMode(int mode);

    void toggleWidget(DrawableSource child);

    /**
     * Both offset setters take an x and a y value.
     */
    void setOffsetX(int x, int y);

    void setOffsetY(int x, int y);
}
