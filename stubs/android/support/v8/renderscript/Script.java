package android.support.v8.renderscript;

/** Stands in for RenderScript's Script: a kernel bound to its context; a destroyed one can't run. */
public class Script {
	private RenderScript rs;

	protected Script(RenderScript rs) {
		rs.validate();
		this.rs = rs;
	}

	public void destroy() {
		rs = null;
	}

	/** Called before each run: the script and its context must both be alive. */
	protected void validate() {
		if (rs == null) {
			throw new IllegalStateException("Script destroyed");
		}
		rs.validate();
	}
}
