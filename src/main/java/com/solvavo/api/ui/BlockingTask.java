package com.solvavo.api.ui;

/**
 * Runs a task on the thread it is posted to and lets the posting thread wait until it is done.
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
