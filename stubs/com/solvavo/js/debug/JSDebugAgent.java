package com.solvavo.js.debug;

/**
 * Stand-in for the native script debugger's agent: the script engine here (Rhino) has no debug
 * protocol to serve, so the agent only records what it was made for.
 */
public final class JSDebugAgent {
	private final int port;
	private final Object jsContext;
	private boolean stopped;

	public JSDebugAgent(int port) {
		this.port = port;
		this.jsContext = null;
	}

	public JSDebugAgent(Object jsContext) {
		this.port = 0;
		this.jsContext = jsContext;
	}

	public void stop() {
		stopped = true;
	}
}
