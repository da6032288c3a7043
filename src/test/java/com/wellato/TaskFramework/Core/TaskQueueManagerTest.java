/*
 * Tests the task framework's scheduling: at most five tasks run at once, and waiting tasks start
 * in order as running ones end or are cancelled, while a container task starts its subtasks by
 * their dependencies. Each Work appends its name to the static started list when it executes, so
 * the tests read the run order from that list and move tasks on by hand with finish and fail.
 */
package com.wellato.TaskFramework.Core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Exceptions.CyclicDependencyException;
import com.wellato.TaskFramework.Exceptions.InvalidSubtaskException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TaskQueueManagerTest {
	/**
	 * Static so every Work instance appends to one list; it outlives each test, which is why both
	 * tests clear it first.
	 */
	static final List<String> started = new ArrayList<String>();

	static class Work extends Task {
		Work(String name) {
			super(name);
		}

		@Override
		public void execute() {
			started.add(getName());
			// With the container's input 'in' set to '!', task a writes 'a!' here, and the test
			// later finds that value in b's input context.
			outputContext.put("from", getName() + inputContext.get("in"));
		}

		void finish() {
			// Ending a task by hand is what frees its run slot so the next waiting task can start.
			setState(TaskState.Ended);
		}

		void fail(Exception e) {
			// In the container test this error moves the parent to Errored and cancels a
			// still-running sibling.
			raiseError(e);
		}
	}

	@Test
	public void atMostFiveRunWhileOthersWaitPauseResumeOrCancel() {
		started.clear();
		Work[] work = new Work[8];
		for (int i = 0; i < 8; i++) {
			work[i] = new Work("w" + i);
			work[i].start();
		}
		// Only the first five of the eight started tasks execute; w5, w6 and w7 wait.
		assertEquals("[w0, w1, w2, w3, w4]", started.toString());
		work[5].pause();
		work[6].cancel();
		assertEquals(TaskState.Paused, work[5].getState());
		assertEquals(TaskState.Cancelled, work[6].getState());
		work[0].finish();
		// w0 ending frees one slot; w5 is paused and w6 cancelled, so w7 is the task that starts.
		assertEquals("[w0, w1, w2, w3, w4, w7]", started.toString());
		work[5].resume();
		// Resume puts w5 back to Scheduled rather than running, since all five slots are still
		// taken.
		assertEquals(TaskState.Scheduled, work[5].getState());
		work[1].cancel();
		// Cancelling running w1 frees its slot at once, and the resumed w5 takes it.
		assertEquals("[w0, w1, w2, w3, w4, w7, w5]", started.toString());
		work[1].finish();
		// A later finish leaves an already cancelled task Cancelled.
		assertEquals(TaskState.Cancelled, work[1].getState());
		for (int i : new int[]{2, 3, 4, 5, 7}) {
			work[i].finish();
		}
	}

	@Test
	public void containerRunsSubtasksInDependencyOrderAndFailsWithThem() throws Exception {
		started.clear();
		final Work a = new Work("a");
		final Work b = new Work("b");
		final Work c = new Work("c");
		// The anonymous subclass's initializer block wires the subtasks and their dependencies.
		Task container = new Task("box") {{
			addSubTask(a);
			addSubTask(b);
			addSubTask(c);
			addDependencyBetween(a, b);
			try {
				addDependencyBetween(b, a);
				throw new AssertionError("loop accepted");
			} catch (CyclicDependencyException expected) {
			}
			try {
				addSubTask(a);
				throw new AssertionError("second parent accepted");
			} catch (InvalidSubtaskException expected) {
			}
		}};
		container.getInputContext().put("in", "!");
		container.start();
		// a and c have no dependencies, so both start; b waits for a.
		assertEquals("[a, c]", started.toString());
		a.finish();
		assertEquals("[a, c, b]", started.toString());
		assertEquals("a!", b.getInputContext().get("from"));
		Exception failure = new Exception("c failed");
		c.fail(failure);
		assertEquals(TaskState.Errored, container.getState());
		assertSame(failure, container.getError());
		// c's failure gives the container Errored with the very same exception object, and b is
		// cancelled.
		assertEquals(TaskState.Cancelled, b.getState());
	}
}
