// Stand-in for Google Play services: names an API a client is built with. The local services
// need no per-API setup, so it is only a token.
package com.google.android.gms.common.api;

public final class Api {
}
