/*
 * Builds script-made collection views inside launched apps and checks the RecyclerView they
 * produce. show() makes a 100dp item template, a list 100% wide and 250dp tall, and a form, then
 * idles so layout has run before children are read. The tests cover line layout and scrolling to
 * an item, free layout from per-item layout data, add and remove animations with their callbacks,
 * section headers, accessibility state, recovery from a rejected setData, recycling of
 * mixed-height lines, and a change after a content offset. run() advances the clock for animations
 * in 16 ms frames.
 */
package app.segment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.solvavo.android.KonyMain;
import com.solvavo.android.TestRuntime;
import com.solvavo.api.ui.KonyScripts;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The collection view made by script, through the app's start. */
@RunWith(RobolectricTestRunner.class)
public class CollectionViewTest {

	private static RecyclerView show(String id, String props) {
		// The template's full-size label is mapped to each item's text field by widgetDataMap. The
		// id suffix keeps the template, list and form globals of each test apart.
		TestRuntime.eval("var tpl" + id + " = new kony.ui.FlexContainer({id: 'tpl" + id + "', width: '100dp', height: '100dp'});"
				+ " tpl" + id + ".add(new kony.ui.Label({id: 'lbItem', left: 0, top: 0, width: '100%', height: '100%'}));"
				+ " var " + id + " = new kony.ui.CollectionView({id: '" + id + "', itemTemplate: tpl" + id + ", widgetDataMap: {lbItem: 'text'},"
				+ " width: '100%', height: '250dp', " + props + "});"
				+ " var frm" + id + " = new kony.ui.Form({id: 'frm" + id + "'}); frm" + id + ".add(" + id + "); frm" + id + ".show()");
		TestRuntime.idle();
		return (RecyclerView) KonyScripts.findForm("frm" + id).getChildWidget(id).getWidget();
	}

	/** Moves the clock by ms, a frame at a time. */
	private static void run(long ms) {
		for (long t = 0; t < ms; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	private static int dp(int dp) {
		return (int) (dp * KonyMain.getAppContext().getResources().getDisplayMetrics().density);
	}

	/**
	 * data(3) yields "data: [{text: 'i0'},{text: 'i1'},{text: 'i2'}]"; data(0) yields "data: []".
	 */
	private static String data(int n) {
		StringBuilder data = new StringBuilder("data: [");
		for (int i = 0; i < n; i++) {
			data.append(i > 0 ? "," : "").append("{text: 'i").append(i).append("'}");
		}
		return data.append("]").toString();
	}

	@Test
	public void itemsAreLaidOutInLinesAndScrolledTo() throws Exception {
		TestRuntime.launch();
		// layout 1 puts items side by side on a line: the second starts at or right of the first's
		// right edge and shares its top.
		RecyclerView list = show("cvGrid", data(30) + ", layout: 1");
		View first = list.getChildAt(0);
		View second = list.getChildAt(1);
		assertEquals(dp(100), first.getWidth());
		assertEquals(true, second.getLeft() >= first.getRight());
		assertEquals(first.getTop(), second.getTop());
		assertEquals("i0", TestRuntime.eval("cvGrid.getVisibleItems()[0].text"));
		// Scrolls to item 25 of section 0; the check only needs 25 among the visible indices, not
		// in a given place.
		TestRuntime.eval("cvGrid.scrollToItemAtIndex({sectionIndex: 0, itemIndex: 25})");
		TestRuntime.idle();
		String indices = (String) TestRuntime.eval("cvGrid.getIndicesForVisibleItems().map(function(i) { return i.itemIndex; }).join()");
		assertEquals(true, indices.contains("25"));
	}

	@Test
	public void freeLayoutPlacesItemsByTheirLayoutData() throws Exception {
		TestRuntime.launch();
		RecyclerView list = show("cvFree", data(2) + ", layout: 3");
		// Layout data for item 1 of section 0 places it at 50dp, 20dp inside the list.
		TestRuntime.eval("cvFree.appendLayoutDataAt({left: '50dp', top: '20dp'}, 1, 0)");
		TestRuntime.idle();
		View item = list.getLayoutManager().findViewByPosition(1);
		assertEquals(dp(50), item.getLeft());
		assertEquals(dp(20), item.getTop());
		assertEquals("i0,i1", TestRuntime.eval("cvFree.getVisibleItems().map(function(d) { return d.text; }).join()"));
	}

	@Test
	public void freeLayoutBelowTheFormTopScrollsToItsLastItem() throws Exception {
		TestRuntime.launch();
		RecyclerView list = show("cvLow", data(3) + ", layout: 3");
		// A 50dp spacer is inserted above the list, and item 2 is placed at 260dp, below the
		// list's 250dp height. After a long scroll, that item's bottom meets the list's bottom.
		TestRuntime.eval("frmcvLow.addAt(new kony.ui.FlexContainer({id: 'spcvLow', width: '100%', height: '50dp'}), 0);"
				+ " cvLow.appendLayoutDataAt({top: '260dp'}, 2, 0)");
		TestRuntime.idle();
		list.scrollBy(0, dp(500));
		TestRuntime.idle();
		assertEquals(list.getHeight(), list.getLayoutManager().findViewByPosition(2).getBottom());
	}

	@Test
	public void itemsAddedAndRemovedPlayTheirAnimationAndReportIt() throws Exception {
		TestRuntime.launch();
		// onItemDisplay logs the event, the item index and the first-to-last visible range.
		RecyclerView list = show("cvAnim", data(3) + ", layout: 1, onItemDisplay: function(w, event, item, first, last) {"
				+ " logcvAnim.push('display ' + event + ' ' + item.itemIndex + ' ' + first.itemIndex + '-' + last.itemIndex); }");
		TestRuntime.eval("var logcvAnim = []; function animcvAnim(name) { return {definition: {0: {opacity: 0.2}, 100: {opacity: 1}},"
				+ " config: {duration: 0.2}, callbacks: {animationEnd: function() { logcvAnim.push(name); }}}; }"
				+ " cvAnim.addDataAt({text: 'n'}, 1, 0, animcvAnim('added'))");
		run(600);
		assertEquals("display 0 1 0-3,added", TestRuntime.eval("logcvAnim.join()"));
		// onItemDisplay is cleared first, so the removal adds only "removed" to the log.
		TestRuntime.eval("cvAnim.onItemDisplay = null; cvAnim.removeDataAt(0, 0, 1, animcvAnim('removed'))");
		run(600);
		assertEquals("display 0 1 0-3,added,removed", TestRuntime.eval("logcvAnim.join()"));
		// Removing index 0 leaves n, i1 and i2, with exactly three child views.
		assertEquals("n,i1,i2", TestRuntime.eval("cvAnim.getVisibleItems().map(function(d) { return d.text; }).join()"));
		assertEquals(3, list.getChildCount());
	}

	@Test
	public void sectionHeaderSpansItsLine() throws Exception {
		TestRuntime.launch();
		TestRuntime.eval("var hdrcvSec = new kony.ui.FlexContainer({id: 'hdrcvSec', width: '120dp', height: '30dp'})");
		// Section data is [header data, items]; the 120dp header is widened to the full list
		// width, and item 1 starts at its bottom.
		RecyclerView list = show("cvSec", "layout: 1, sectionHeaderTemplate: hdrcvSec, data: [[{h: 'S0'}, [{text: 'a'}, {text: 'b'}]]]");
		View header = list.getLayoutManager().findViewByPosition(0);
		assertEquals(list.getWidth(), header.getWidth());
		assertEquals(header.getBottom(), list.getLayoutManager().findViewByPosition(1).getTop());
	}

	@Test
	public void accessibilityEventReportsTheSelectionWithoutChangingIt() throws Exception {
		TestRuntime.launch();
		// With selectionBehavior 2 the row reports unchecked before a click and checked after it,
		// and reading the event does not toggle it.
		View row = show("cvA11y", data(2) + ", layout: 1, selectionBehavior: 2").getChildAt(0);
		AccessibilityEvent event = AccessibilityEvent.obtain();
		row.onInitializeAccessibilityEvent(event);
		assertEquals(false, event.isChecked());
		row.performClick();
		row.onInitializeAccessibilityEvent(event);
		assertEquals(true, event.isChecked());
	}

	@Test
	public void setDataThatFailsItsTemplateCheckLeavesTheListUsable() throws Exception {
		TestRuntime.launch();
		RecyclerView list = show("cvKeep", data(2) + ", layout: 1, selectionBehavior: 1, onItemSelect: function(w, s, i) { selcvKeep = i; }");
		// The section-shaped data fails with error code 11001. The clicks and reads that follow
		// show that selection, recycling and the old items i0 and i1 still work.
		assertEquals(11001.0, TestRuntime.eval("var selcvKeep; try { cvKeep.setData([[{h: 'H'}, [{text: 'p'}]]]) } catch (e) { e.code }"));
		list.getChildAt(1).performClick();
		TestRuntime.idle();
		assertEquals(1.0, TestRuntime.eval("selcvKeep"));
		assertEquals(true, list.getChildViewHolder(list.getChildAt(1)).isRecyclable());
		assertEquals("i0,i1", TestRuntime.eval("cvKeep.getVisibleItems().map(function(d) { return d.text; }).join()"));
	}

	@Test
	public void lineOfMixedHeightsIsRecycledWholeAndPlacedBackWhenScrolledBack() throws Exception {
		TestRuntime.launch();
		// Items 1, 4, 7 and 10 use a 151dp template; the rest use the 100dp one.
		TestRuntime.eval("var tallcvMix = new kony.ui.FlexContainer({id: 'tallcvMix', width: '100dp', height: '151dp'}); var dcvMix = [];"
				+ " for (var i = 0; i < 12; i++) dcvMix.push(i % 3 == 1 ? {text: 'i' + i, template: tallcvMix} : {text: 'i' + i})");
		RecyclerView list = show("cvMix", "data: dcvMix, layout: 1");
		View first = list.getLayoutManager().findViewByPosition(0);
		int left = first.getLeft(), top = first.getTop();
		list.scrollBy(0, dp(149));
		// After 149dp, item 7 starts at item 4's bottom, so the next line starts under the tallest
		// item of the line before.
		assertEquals(list.getLayoutManager().findViewByPosition(4).getBottom(), list.getLayoutManager().findViewByPosition(7).getTop());
		list.scrollBy(0, dp(1));
		list.scrollBy(0, -dp(150));
		TestRuntime.idle();
		first = list.getLayoutManager().findViewByPosition(0);
		// After scrolling 1dp on and 150dp back, item 0 must sit where it began. "none" in the
		// message means it was not laid out again.
		assertEquals(left + "," + top, first == null ? "none" : first.getLeft() + "," + first.getTop());
	}

	@Test
	public void dataChangedAfterAContentOffsetIsShown() throws Exception {
		TestRuntime.launch();
		RecyclerView list = show("cvOff", data(30) + ", layout: 1");
		((GridLayoutManager) list.getLayoutManager()).setContentOffset(0, ConstraintLayout.FlexMath.parseDimension("10dp"));
		TestRuntime.idle();
		TestRuntime.eval("cvOff.removeDataAt(0, 0, 1)");
		TestRuntime.idle();
		assertEquals(0, list.getLayoutManager().findViewByPosition(0).getLeft());
	}
}
