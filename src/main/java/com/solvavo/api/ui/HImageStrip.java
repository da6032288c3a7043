/*
 * A horizontal image gallery built on Gallery, whose items are StripItem objects kept in a Vector
 * and turned into views on demand by ItemAdapter. Callers add items and set sizes, skins and arrow
 * options, then call buildLayout once to nest the strip, and its arrows when they are created, in
 * a RelativeLayout inside the LinearLayout returned by getContainer; refresh then redraws. In
 * COMPAT layout mode each child is tilted about Y and shifted in depth by its distance from
 * centerX, which onSizeChanged computes. The click, focus and arrow listeners call back into
 * selectItem, setItemFocus and currentIndex to swap focused and unfocused backgrounds and report
 * the index to the StateListener.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import java.util.Vector;

public final class HImageStrip extends Gallery implements BaseWidget, StripControl
{
	/**
	 * -100 dp; setSpacing converts it to px. Negative spacing makes neighbouring items overlap.
	 */
	private static int defaultSpacing = -100;
	/**
	 * Index the prev/next listeners step from and updateArrows checks; selectItem also sets it,
	 * and the listeners keep it within 0..items.size()-1.
	 */
	int currentIndex = 0;
	boolean arrowsEnabled;
	private ImageView leftArrow;
	private ImageView rightArrow;
	CheckState eventListener;
	private int itemWidth;
	private String secondaryText;
	private String primaryText;
	private int itemHeight;
	private String leftArrowImage;
	private String rightArrowImage;
	private StateListener stateListener;

	/**
	 * View ids for the RelativeLayout rules in buildLayout: the strip is placed RIGHT_OF 122 and
	 * LEFT_OF 124, so the three must stay distinct.
	 */
	private int strip_id = 123;
	private int strip_left_arrow_id = 122;
	private int strip_right_arrow_id = 124;
	private int scrollState = 0;

	Vector<StripItem> items = new Vector<StripItem>();
	private ItemAdapter adapter;
	View.OnClickListener clickListener;
	/**
	 * -1 means nothing is selected; selectItem and refreshSelection range-check it before indexing
	 * items.
	 */
	private int selectedIndex = -1;


	private Drawable unfocusedBackground = null;
	private DrawableSource skin;
	private Drawable focusedBackground = null;

	View selectedView;

	boolean scrollEnabled;
	boolean spacingEnabled;

	private int initialIndex = 0;
	private int pendingIndex = 0;

	private boolean built = false;
	private LinearLayout container;
	private RelativeLayout wrapper;

	private LinearLayout.LayoutParams containerParams;
	private RelativeLayout.LayoutParams wrapperParams;
	private RelativeLayout.LayoutParams stripParams;
	boolean focusRequested = false;
	private int padding;

	public HImageStrip(Context context) {
		super(context);
		// Without this Gallery never calls getChildStaticTransformation, and the tilt is never
		// applied.
		this.setStaticTransformationsEnabled(true);
		setSpacing(defaultSpacing);
		setAnimationDuration(1000);

		adapter = new ItemAdapter();
		setAdapter(adapter);
		setOnItemClickListener(itemClickHandler);
		setOnItemSelectedListener(itemSelectHandler);
		setOnFocusChangeListener(focusChangeHandler);
		setFocusable(true);
		// one - time construction
		container = new LinearLayout(getContext());
		containerParams = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
		wrapper = new RelativeLayout(getContext());
		wrapperParams = new RelativeLayout.LayoutParams (
			ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
		stripParams = new RelativeLayout.LayoutParams (
			ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
		// stripParams in buildLayout positions the view with this id between the arrows.
		setId(strip_id);
	}

	/**
	 * One camera is shared by all children; transformChild brackets each use with save and
	 * restore, so no rotation carries over to the next child.
	 */
	private final Camera camera = new Camera();
	private int maxAngle   = 60;
	private int depthOffset  = -120;
	/**
	 * Clamp for the tilt in degrees; getChildStaticTransformation never passes a larger magnitude.
	 */
	public final void setMaxAngle(int proportion)
	{
		maxAngle = proportion;
	}
	@Override
	protected final boolean getChildStaticTransformation(View child, Transformation t)
	{
		// Only COMPAT mode tilts children; other modes use Gallery's default, and centerX is
		// computed only in this mode.
		if(layoutMode == WidgetFactory.TYPE_COMPAT){
			final int width = child.getWidth();
			final int childCenter = child.getLeft() + width/2;
			t.clear();
			t.setTransformationType(Transformation.TYPE_MATRIX);
			int offsetAngle = 0;
			if (childCenter == centerX)
			{
				offsetAngle = 0;
			}
			else
			{
				// Angle scales with distance from the centre measured in child widths: centerX
				// 240, left 0, width 100 gives centre 50 and (240-50)/100*60 = 114, clamped to 60;
				// a child centred at 200 gives 24.
				offsetAngle = (int)((float) (centerX - childCenter) / width * maxAngle);
				if(Math.abs(offsetAngle) > maxAngle){
					offsetAngle = (offsetAngle < 0) ? -maxAngle : maxAngle;
				}
			}
			transformChild(child, t, offsetAngle);
			// Returning true makes Gallery draw the child with t applied.
			return true;
		} else {
			return super.getChildStaticTransformation(child, t);
		}
	}

	private void transformChild(View child, Transformation t, int offsetAngle)
	{
		camera.save();
		final Matrix matrix = t.getMatrix();
		// Only selectedView is drawn opaque; every other child is dimmed to 60%.
		final float alpha = (child == selectedView) ? 1 : 0.6f;				
		t.setAlpha(alpha);

		final int absAngle = Math.abs(offsetAngle);
	 	camera.translate(0.0f, 0.0f, 100.0f);

		// Below the clamp a further shift of depthOffset + 1.5*angle is added: angle 0 nets
		// 100-120 = -20, angle 24 nets 100-84 = 16, and a child clamped at 60 stays at 100.
		if (absAngle < maxAngle)
		{
			float depth = (float) (depthOffset + (absAngle * 1.5));
			camera.translate(0.0f, 0.0f, depth);
		}

		camera.rotateY(offsetAngle);
		camera.getMatrix(matrix);
		// Pre/post translation makes the rotation pivot on itemWidth/itemHeight halves, or on the
		// child's real size when those are not set.
		final float pivotX = (itemWidth > 0 ? itemWidth : child.getWidth()) / 2f;
		// Once getView2 has run with a size unset, that size holds WRAP_CONTENT, a negative
		// constant, which also fails the > 0 test and falls back to the child's size.
		final float pivotY = (itemHeight > 0 ? itemHeight : child.getHeight()) / 2f;
		matrix.preTranslate(-pivotX, -pivotY);
		matrix.postTranslate(pivotX, pivotY);

		camera.restore();
	}

	/**
	 * clear=true applies focusedBackground and false the unfocused skin, to the container getView2
	 * returns (building it first if needed); a null item is ignored.
	 */
	final void setItemFocus(StripItem item, boolean clear){
		if(item == null) return;
		View context = item.getView2();
		if(context == null) return;
		final Drawable bg = (clear ? focusedBackground : unfocusedBackground);
		context.setBackgroundDrawable(bg);
	}

	/**
	 * position must be a valid index into items, or elementAt throws. The previous item, if it is
	 * still there, is reset to the unfocused background first.
	 */
	final void selectItem(int position){
		final int scrollPos = position;	
		// The old index may no longer be valid after removals, so it is reset only while it is
		// still within items.
		if(selectedIndex >= 0 && selectedIndex < items.size()) setItemFocus(items.elementAt(selectedIndex), false);
		this.selectedIndex = scrollPos;
		currentIndex = scrollPos;
		setItemFocus(items.elementAt(selectedIndex), true);
		if(stateListener != null){
			final int pos = selectedIndex == -1 ? 0 : selectedIndex;
			// The listener receives the index boxed as a Double under SELECTED_INDEX.
			stateListener.updateState(GalleryConstants.SELECTED_INDEX, new Double(pos));
		}
	}

	/**
	 * Each handler holds this strip and calls its package-private members.
	 */
	private final OnItemClickListener itemClickHandler = new HImageStripItemClickListener(this);
	private final OnItemSelectedListener itemSelectHandler = new HImageStripSelectListener(this);
	private final OnFocusChangeListener focusChangeHandler = new HImageStripFocusListener(this);

	/**
	 * Does nothing until buildLayout has created the arrows. With two or more items both show,
	 * then the right hides at the last index or the left at 0; for example, 3 items at
	 * currentIndex 2 hide only the right. Fewer than two items hide both.
	 */
	final void updateArrows(){
		if(leftArrow == null || rightArrow == null) return;
		if(items.size() > 1) {
			leftArrow.setVisibility(View.VISIBLE);
			rightArrow.setVisibility(View.VISIBLE);

			if (currentIndex == items.size() - 1){
				rightArrow.setVisibility(View.INVISIBLE);
			} else if (currentIndex == 0){
				leftArrow.setVisibility(View.INVISIBLE);
			}
		} else {
			leftArrow.setVisibility(View.INVISIBLE);
			rightArrow.setVisibility(View.INVISIBLE);
		}
	}


	public final void reset(){}
	@Override
	public final void setHeight(int height){}
	@Override
	public final void setWidth(int width){}
	public final void setSlideDuration(int duration){}
	public final void setSelectionMode(int mode) {}
	public final void setTitle(String blockTitle) {
	}


	public final void setFontName(String name) {}
	public final void setFontColor(String cstr) {}
	public final void setScrollEnabled(boolean enableSwiping) {
		this.scrollEnabled = enableSwiping;
	}
	public final void setSpacingEnabled(boolean enableSpacing) {
		this.spacingEnabled = enableSpacing;
	}
	@Override
	public final void setArrowsEnabled(boolean enableArrows) {
		this.arrowsEnabled = enableArrows;
	}

	@Override
	public final void setItemWidth(int width) {
		// Converts dp to px with rounding: 100 dp at density 2.0 gives 200.5, truncated to 200.
		// getView2 and transformChild use the px value.
		this.itemWidth = (int) (width * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}
	@Override
	public final void setItemHeight(int height) {
		this.itemHeight = (int) (height * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public final void setLeftArrowImage(String url) {
		// Only buildLayout reads this, so it must be set first; null falls back to the bundled
		// left image.
		this.leftArrowImage = url;
	}

	@Override
	public final void setRightArrowImage(String url) {
		this.rightArrowImage = url;
	}

	public final void setClickListener(OnClickListener listener) {
		this.clickListener = listener;
	}
	public final void setEventListener(CheckState listener) {
		this.eventListener = listener;
	}
	public final void setStateListener(StateListener handler) {
		this.stateListener = handler;
	}

	/**
	 * setSelection moves the gallery, then selectItem swaps backgrounds, syncs currentIndex and
	 * notifies the StateListener; an index outside items makes selectItem throw.
	 */
	public final void focusItem(int index) {
		focusRequested = true;
		KonyApplication.getLogger().log(0, "AcmeHImageStrip", "Setting the HImageStrip Focus at - " + index);
		setSelection(index);
		selectItem(index);
	}


	public final void setPrimaryText(String str) {
		this.primaryText = str;
	}

	public final void setSecondaryText(String str) {		
		this.secondaryText = str;
	}

	/**
	 * An image that is already built reloads at once; otherwise getView2 uses the new URL when the
	 * item is first shown. A position outside items throws.
	 */
	public final void setItemUrl(String url, int position) {
		if(url == null || items == null) return;
		StripItem item = items.elementAt(position);
		item.url = url;
		if(item.image != null){
			 item.image.setImageUrl(item.url);
		}
	}

	public final void setItemText(String url, int position, String itemText) {}

	@Override
	public final void addItem(String url, String itemText) {
		items.add(new StripItem(url));
	}

	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		if(layoutMode == WidgetFactory.TYPE_COMPAT) {
			// Midpoint of the content area: width 480 with paddings 20 and 20 gives 440/2+20 =
			// 240. setStripLayoutMode must come before the first layout, or centerX stays 0.
			centerX = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event)  
	{ 
		if(this.getParent() != null){
			// Stops a scrolling parent from intercepting the gesture, so horizontal swipes stay
			// with the strip.
			this.getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.onTouchEvent(event); 
	}

	@Override
	public final void refresh() {
		adapter.notifyDataSetChanged();
		// Same condition as buildLayout, so the arrows are only updated when buildLayout created
		// them.
		if (arrowsEnabled && KonyMain.mSDKVersion > 3){
			updateArrows();
		}
	}

	@Override
	public final void removeAll() {
		// Child views are detached before their images are cleaned, so none stays attached
		// afterwards.
		this.detachAllViewsFromParent();
		for(int i=0; i<items.size(); i++){
			// Only items whose views getView2 has built have an image and a container to clean.
			if(items.elementAt(i).image != null){
				items.elementAt(i).image.cleanup();
				items.elementAt(i).cleanup();
				items.elementAt(i).image = null;
			}
		}
		items.clear();
	}

	@Override
	public final void removeAt(int position) {
		View view = items.elementAt(position).container;
		// Detaches only when the item's view is currently a child of this strip; items that were
		// never shown have no parent here.
		if (view != null && view.getParent() == this) this.detachViewFromParent(view);
		if(items.elementAt(position).image != null){
			items.elementAt(position).image.cleanup();
			items.elementAt(position).cleanup();
			items.elementAt(position).image = null;
		}
		items.removeElementAt(position);
	}

	/**
	 * This method will relinquish all the current focussed view in this HImageStrip, wherever this HImageStrip exists
	 * and focus would be brought back here.
	 */
	@Override
	public final void setFocus() {
		// requestFocus fails in touch mode unless the view is focusable in touch mode, so that is
		// enabled just for the request.
		this.setFocusableInTouchMode(true);
		this.requestFocus();
		this.setFocusableInTouchMode(false);
	}

	@Override
	public final void setSpacing(int spacing_inpx) {
		// Converts dp to px: the default -100 at density 1.5 gives -150+0.5 = -149.5, which the
		// int cast truncates to -149.
		super.setSpacing((int) (spacing_inpx * getContext().getResources().getDisplayMetrics().density + 0.5f));
	}

	public final void setContainerMargins(int[] margins) {
		// Margins go on the outer container that getContainer returns, not on the strip itself.
		LayoutUtils.applyMargins(margins, container, containerParams);
	}

	public final void setPaddingValues(int[] paddings){
		// Expects left, top, right, bottom in that order; an array shorter than four throws.
		setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);
	}

	public final void setContainerGravity(int flags) {
		containerParams.gravity = flags;
		container.setGravity(flags);
	}
	@Override
	public final void setWeight(float weight) {
		// Width 0 plus a weight lets the parent LinearLayout size the container by weight.
		containerParams.width = 0;
		containerParams.weight = weight;
	}
	public final void setContainerVisibility(int val) {
		container.setVisibility(val);
	}

	private int centerX;
	private int layoutMode;

	public final void setStripLayoutMode(int layoutMode) {
		this.layoutMode = layoutMode;
	}

	public final void setWidthMatchParent(boolean matchParent) {
		stripParams.width = LayoutParams.MATCH_PARENT;
		containerParams.width = LayoutParams.MATCH_PARENT;
	}

	public final void refreshSelection(boolean regainFocus) {
		final int count = adapter.getCount();
		final int s = selectedIndex;
		// Without regainFocus, every item except the selected one is reset to the unfocused
		// background, and the selected one keeps its current background.
		if(regainFocus == false){
			for(int i=0; i<count; i++){
				if(i != s) setItemFocus((StripItem)adapter.getItem(i), false);
			}
		}			

		// With regainFocus, only the selected item is given the focused background, and only while
		// its index is still within the adapter's count.
		if(regainFocus == true && s != -1 && s < count) setItemFocus((StripItem)adapter.getItem(selectedIndex), true);		
	}

	public final View getContainer() {
		return container;
	}

	public final void setSkin(DrawableSource skinDrawable) {

		skin = skinDrawable;
		// getView2 also reads skin for the background of each new item container.
		this.unfocusedBackground = skinDrawable != null ? skinDrawable
				.getDrawable() : null;
	}

	public final void setFocusedBackground(DrawableSource skinDrawable) {
		focusedBackground = skinDrawable != null ? skinDrawable.getDrawable() : null;
	}

	@Override
	public final void cleanup() {
		// Callbacks are cleared before release so the drawables stop referencing this view.
		if (unfocusedBackground != null) {
			unfocusedBackground.setCallback(null);
		}

		DrawableSource.releaseDrawable(unfocusedBackground);

		if (focusedBackground != null) {
			focusedBackground.setCallback(null);
		}

		DrawableSource.releaseDrawable(focusedBackground);
		if(leftArrow != null){
			leftArrow.setBackgroundDrawable(null);
		}
		if(rightArrow != null){
			rightArrow.setBackgroundDrawable(null);
		}
		// Finishes by detaching and cleaning every item and emptying items.
		removeAll();
	}

	public final void setStripWrapHeight(boolean wrap)
	{
		stripParams.height = LayoutParams.MATCH_PARENT;
	}

	/**
	 * The built flag makes every later call return at once, so arrow options, arrow images and
	 * layout params must be set before the first call.
	 */
	public final void buildLayout() {
		if(built) return;		
		if( arrowsEnabled && arrowsEnabled && KonyMain.mSDKVersion > 3){
			// The strip is centred vertically between the two arrows, which sit at the parent's
			// left and right edges.
			wrapperParams.addRule(RelativeLayout.CENTER_VERTICAL);
			stripParams.addRule(RelativeLayout.CENTER_VERTICAL);
			stripParams.addRule(RelativeLayout.RIGHT_OF, strip_left_arrow_id);
			stripParams.addRule(RelativeLayout.LEFT_OF, strip_right_arrow_id);

			RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
			leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT); 
			leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
			leftArrow = new ImageView(getContext());
			leftArrow.setId(strip_left_arrow_id);
			leftArrow.setClickable(true);
			Drawable left = DrawableSource.loadDrawable((leftArrowImage != null 
				? leftArrowImage : "ic_himagestrip_left.png"));
			leftArrow.setBackgroundDrawable(left);
			leftArrow.setLayoutParams(leftParams);
			// Arrow taps step currentIndex through the prev/next listeners.
			leftArrow.setOnClickListener(new HImageStripPrevListener(this));

			RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
			rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
			rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rightArrow = new ImageView(getContext());
			rightArrow.setId(strip_right_arrow_id);
			rightArrow.setClickable(true);
			Drawable right = DrawableSource.loadDrawable((rightArrowImage != null
				? rightArrowImage : "ic_himagestrip_right.png"));
			rightArrow.setBackgroundDrawable(right);
			rightArrow.setLayoutParams(rightParams);
			rightArrow.setOnClickListener(new HImageStripNextListener(this));
		}

		container.setLayoutParams(containerParams);
		// Resulting tree: container holds wrapper, which holds this strip and, when they were
		// created, both arrows.
		wrapper.addView(this, stripParams);
		if(arrowsEnabled && KonyMain.mSDKVersion > 3){
			wrapper.addView(leftArrow);
			wrapper.addView(rightArrow);
		}
		container.addView(wrapper, wrapperParams);
		
		built = true;
	}


	/**
	 * Serves items straight from the strip's Vector; each position doubles as its id.
	 */
	public final class ItemAdapter extends BaseAdapter {

		private final HImageStrip strip;

		public ItemAdapter() {
			strip = HImageStrip.this;
		}

		@Override
		public final int getCount() {
			return strip.items.size();
		}

		@Override
		public final Object getItem(int position) {
			return strip.items.elementAt(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {
			// convertView is ignored: each position returns its own item's cached container, so an
			// item keeps the same view across calls.
			final StripItem item = strip.items.elementAt(position);
			return item.getView2();
		}
	}

	/**
	 * One entry: its URL plus an ImageWidget and container that are built on first use.
	 */
	final class StripItem {		

		private HImageStrip strip;

		ImageWidget image = null;
		private LinearLayout container = null;
		String url;
		StripItem(String url){
			strip = HImageStrip.this;
			this.url = url;
		}

		/**
		 * Uses container, which getView2 creates together with image; removeAll and removeAt call
		 * this only when image is set.
		 */
		public final void cleanup(){
			container.setBackgroundDrawable(null);
		}

		public final View getView2() {
			View v;
			v = null;

			final boolean hasMargins = false;

			// The first call builds the views; later calls return the same container.
			if (image == null) {
				image = new ImageWidget(strip.getContext());
				image.setImageUrl(url);
				if(secondaryText != null){
					image.setSubtitle(secondaryText);
				}
				if(primaryText != null){
					image.setCaption(primaryText);
				}
				image.attach();
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);

				container = new LinearLayout(strip.getContext());

				if (hasMargins) {
					int[] margins = {10,10,10,10};
					image.setMargins(margins);
				}

				// Unset sizes are replaced by WRAP_CONTENT in the strip's shared fields, so every
				// later item and transformChild see that value.
				if(itemHeight == 0){
					itemHeight = LayoutParams.WRAP_CONTENT;
				}

				if(itemWidth == 0){
					itemWidth = LayoutParams.WRAP_CONTENT;
				}
			   
				LayoutParams params = new Gallery.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				container.setLayoutParams(params);
				image.setLayoutParams(new LinearLayout.LayoutParams(
						itemWidth, itemHeight));

				//Set padding to view
				
				int left = padding;
				int top =  padding;
				int right = padding;
				int bottom = padding;
				image.setPadding(left, top, right, bottom);

				//Pass half of left and right padding as margins
				
				int[] margins = new int[4];
				// Half of the horizontal padding becomes side margins: a padding of 20 gives
				// margins 10, 0, 10, 0.
				margins[0] = (left/2);
				margins[1] = 0;
				margins[2] = (right/2);
				margins[3] = 0;

				image.setMargins(margins);

				//Set antialiasing
				((BitmapDrawable)image.getDrawable()).setAntiAlias(true);

				container.setGravity(Gravity.CENTER);
				// Each new container takes a drawable from the skin as its initial unfocused
				// background.
				if(strip.skin != null){
					container.setBackgroundDrawable(strip.skin.getDrawable());
				}
				container.addView(image.getContainer());
				v = this.container;
			} else {
				v = this.container;
			}
			return v;
		}
	}
}
