/*
 * Runnable that calls onWidgetAnimationEnd on the listener reached through its EndListener's
 * owner.
 */
package app.segment;

final class FlexAnimationEndTask implements Runnable {
	private EndListener owner;

	FlexAnimationEndTask(EndListener obj) {
		owner = obj;
	}

	public final void run() {
		owner.owner.listener.onWidgetAnimationEnd();
	}
}
