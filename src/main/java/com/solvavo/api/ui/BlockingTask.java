package com.solvavo.api.ui;

/**
 * Wraps a task that is run on another thread (posted to a handler) so that the thread which
 * posted it can wait until it has run.
 */
public final class BlockingTask implements Runnable {
	private final Runnable task;
	private boolean done;

	public BlockingTask(Runnable task) {
		this.task = task;
	}

	@Override
	public void run() {
		try {
			task.run();
		} finally {
			synchronized (this) {
				done = true;
				notifyAll();
			}
		}
	}

	/** Returns once run() has finished (at once if it already has). */
	public synchronized void waitForCompletion() {
		while (!done) {
			try {
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
}
