/*
 * Tests ScriptRuntime, a thread that delivers posted payloads to its registered script callbacks.
 * A message posted before terminate still reaches every callback in the order they were added. The
 * thread then ends and empties its callback list.
 */
package app.segment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solvavo.android.KonyMain;
import com.solvavo.android.TestRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScriptRuntimeTest {

	@Test
	public void postedPayloadReachesEachCallbackUntilClosed() throws Exception {
		TestRuntime.boot();
		TestRuntime.eval("var rtLog = []; function rtA(e) { rtLog.push('a ' + e.data); } function rtB(e) { rtLog.push('b ' + e.data); }");
		// The callbacks are added after start, and the message is posted after both are in place.
		ScriptRuntime runtime = new ScriptRuntime("worker");
		runtime.start();
		runtime.callbacks.add(KonyMain.getVM().getFunction("rtA"));
		runtime.callbacks.add(KonyMain.getVM().getFunction("rtB"));
		runtime.postMessage("hi");
		runtime.terminate();
		long end = System.currentTimeMillis() + 10000;
		// The main looper is idled between 5 ms joins so that any work the thread posted there can
		// run and the thread can finish. The loop gives up after 10 s.
		while (runtime.isAlive() && System.currentTimeMillis() < end) {
			TestRuntime.idle();
			runtime.join(5);
		}
		assertFalse(runtime.isAlive());
		assertTrue(runtime.callbacks.isEmpty());
		assertEquals("a hi,b hi", TestRuntime.eval("rtLog.join()"));
	}
}
