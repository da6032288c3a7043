// Stand-in for Google Play services: names an API a client is built with. The local services
// need no per-API setup, so it carries only its name.
package com.google.android.gms.common.api;

public final class Api {
	private final String name;

	public Api(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
