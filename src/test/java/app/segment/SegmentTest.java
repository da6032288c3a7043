/*
 * Tests the SegmentedUI2 widget end to end. Each test launches the app, builds a segment with row
 * and header templates in a form of its own, and reads the RecyclerView the widget produces. The
 * shown texts are read from the first label of each bound template copy. Script callbacks push
 * into global arrays that the test reads back by eval.
 */
package app.segment;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solvavo.android.TestRuntime;
import com.solvavo.api.ui.KonyScripts;
import com.solvavo.api.ui.LuaWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The segment widget made by script, through the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SegmentTest {
	/**
	 * Row copies show lbName and header copies show lbTitle. The widgetDataMap below binds these
	 * to the name and title keys of the data.
	 */
	private static final String TEMPLATES = "var tplRow = new kony.ui.FlexContainer({id: 'tplRow', width: '100%', height: '40dp'});"
			+ " tplRow.add(new kony.ui.Label({id: 'lbName', left: 0, top: 0, width: '100%', height: '40dp'}));"
			+ " var tplHdr = new kony.ui.FlexContainer({id: 'tplHdr', width: '100%', height: '30dp'});"
			+ " tplHdr.add(new kony.ui.Label({id: 'lbTitle', left: 0, top: 0, width: '100%', height: '30dp'}));";

	/** The segment shown in a form of its own. */
	private static RecyclerView show(String seg, String props) {
		// The segment and its form are script globals, seg and frm plus seg, so later eval calls
		// can reach them by name.
		TestRuntime.eval(TEMPLATES + "var " + seg + " = new kony.ui.SegmentedUI2({id: '" + seg + "', rowTemplate: tplRow, sectionHeaderTemplate: tplHdr,"
				+ " widgetDataMap: {lbName: 'name', lbTitle: 'title'}, height: '400dp', " + props + "});"
				+ " var frm" + seg + " = new kony.ui.Form({id: 'frm" + seg + "'}); frm" + seg + ".add(" + seg + "); frm" + seg + ".show()");
		// Idling lets the form lay out and bind its rows before the RecyclerView is read.
		TestRuntime.idle();
		return (RecyclerView) KonyScripts.findForm("frm" + seg).getChildWidget(seg).getWidget();
	}

	/** The texts of the rows shown, from the labels of their template copies. */
	private static String texts(RecyclerView list) {
		TestRuntime.idle();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Headers are bound from the header template, so their titles appear in the same list
			// as the row names.
			FlexContainer2 copy = (FlexContainer2) ((AnimatableHolderBase.AnimatableViewHolder) list.getChildViewHolder(list.getChildAt(i))).widget;
			LuaWidget label = copy.children.get(0);
			text.append(i > 0 ? "," : "").append(((TextView) label.getWidget()).getText());
		}
		return text.toString();
	}

	@Test
	public void rowsAreBoundFromDataAndClicksReachTheScript() throws Exception {
		TestRuntime.launch();
		RecyclerView list = show("segClick", "data: [{name: 'one'}, {name: 'two'}, {name: 'three'}],"
				+ " onRowClick: function(w, s, r) { segClicks.push(w.id + ' ' + s + ':' + r); }");
		// The click callback looks up segClicks only when a click happens, so defining it after
		// the segment works.
		TestRuntime.eval("var segClicks = []");
		assertEquals("one,two,three", texts(list));
		// The third visible row is section 0 row 2.
		list.getChildAt(2).performClick();
		TestRuntime.idle();
		assertEquals("segClick 0:2", TestRuntime.eval("segClicks.join()"));
		assertEquals("0,2", TestRuntime.eval("segClick.selectedRowIndex.join()"));
		assertEquals("three", TestRuntime.eval("segClick.selectedRowItems[0].name"));
	}

	@Test
	public void rowsAreAddedRemovedAndSetAtIndexes() throws Exception {
		TestRuntime.launch();
		RecyclerView list = show("segEdit", "data: [{name: 'a'}, {name: 'b'}, {name: 'c'}]");
		// Trace: a,b,c, then insert x at 1 to get a,x,b,c. Remove index 3 to get a,x,b, and set
		// index 2 to B to get a,x,B. addAll gives a,x,B,d, and removing index 0 leaves x,B,d.
		TestRuntime.eval("segEdit.addDataAt({name: 'x'}, 1, 0); segEdit.removeAt(3, 0); segEdit.setDataAt({name: 'B'}, 2, 0);"
				+ " segEdit.addAll([{name: 'd'}]); segEdit.removeAt(0)");
		assertEquals("x,B,d", texts(list));
		assertEquals("x,B,d", TestRuntime.eval("segEdit.data.map(function(r) { return r.name; }).join()"));
	}

	@Test
	public void rowIsSetInTheTurnOfSetData() throws Exception {
		TestRuntime.launch();
		RecyclerView list = show("segTurn", "data: [{name: 'a'}, {name: 'b'}, {name: 'c'}]");
		// setDataAt in the same script turn as setData refers to the new data, so index 1 is q.
		TestRuntime.eval("segTurn.setData([{name: 'p'}, {name: 'q'}, {name: 'r'}]); segTurn.setDataAt({name: 'Q'}, 1)");
		assertEquals("p,Q,r", texts(list));
	}

	@Test
	public void sectionsAreShownAndAdded() throws Exception {
		TestRuntime.launch();
		RecyclerView list = show("segSec", "data: [[{title: 'A'}, [{name: 'a1'}]], [{title: 'B'}, [{name: 'b1'}, {name: 'b2'}]]]");
		// Adding section C at 1 gives A, C, B, and removeAt(0, 2) then drops b1 from section 2.
		TestRuntime.eval("segSec.addSectionAt([[{title: 'C'}, [{name: 'c1'}]]], 1); segSec.removeAt(0, 2)");
		assertEquals("A,a1,C,c1,B,b2", texts(list));
		// Child 5 is b2, which after the removal is section 2 row 0.
		list.getChildAt(5).performClick();
		TestRuntime.idle();
		assertEquals("2,0", TestRuntime.eval("segSec.selectedRowIndex.join()"));
	}

	@Test
	public void aRowDraggedToAnotherPlaceIsReported() throws Exception {
		TestRuntime.launch();
		RecyclerView list = show("segDrag", "data: [{name: 'a'}, {name: 'b'}, {name: 'c'}], enableReordering: true,"
				+ " onDragCompleted: function(w, from, to) { segMoves.push(from.rowIndex + '>' + to.rowIndex); }");
		TestRuntime.eval("var segMoves = []");
		// The cast assumes the helper was added as the list's second decoration.
		ItemTouchHelper helper = (ItemTouchHelper) list.getItemDecorationAt(1);
		RecyclerView.ViewHolder first = list.getChildViewHolder(list.getChildAt(0));
		int height = list.getChildAt(0).getHeight();
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		helper.startDrag(first);
		// Moves go down in quarter-row steps to two rows below the start. The time of each event
		// grows with y, and idling after each step lets the helper react.
		for (int y = 10; y <= 10 + 2 * height; y += height / 4) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
			TestRuntime.idle();
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 10 + 2 * height, 0));
		TestRuntime.idle();
		// The report and the shown order both put a one place further down.
		assertEquals("0>1", TestRuntime.eval("segMoves.join()"));
		assertEquals("b,a,c", texts(list));
	}

	@Test
	public void segmentIsBuiltAnewWhenItsDestroyedFormIsShownAgain() throws Exception {
		TestRuntime.launch();
		show("segAgain", "data: [{name: 'a'}, {name: 'b'}]");
		// Showing another form first takes frmsegAgain off screen, so it can be destroyed and
		// shown again.
		TestRuntime.eval("new kony.ui.Form({id: 'frmOther'}).show()");
		TestRuntime.idle();
		TestRuntime.eval("frmsegAgain.destroy(); frmsegAgain.show(); segAgain.addAll([{name: 'c'}])");
		// The form was rebuilt, so its RecyclerView is looked up again rather than reused.
		assertEquals("a,b,c", texts((RecyclerView) KonyScripts.findForm("frmsegAgain").getChildWidget("segAgain").getWidget()));
	}

	@Test
	public void aRemovedRowIsReportedToOnRowDisplay() throws Exception {
		TestRuntime.launch();
		RecyclerView list = show("segGone", "data: [{name: 'a'}, {name: 'b'}, {name: 'c'}]");
		// The removal is animated. onRowDisplay is called for the removed row with event 1 and its
		// row index 1.
		TestRuntime.eval("var gone = []; segGone.onRowDisplay = function(w, event, row) { gone.push(event + ':' + row.rowIndex); };"
				+ " segGone.removeAt(1, 0, {definition: {0: {opacity: 1}, 100: {opacity: 0}}, config: {duration: 0.1}})");
		assertEquals("a,c", texts(list));
		assertEquals("1:1", TestRuntime.eval("gone.join()"));
	}
}
