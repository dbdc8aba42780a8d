// Small stand-in for the outside Play services library (com.google.android.gms.common.ConnectionResult),
// written from this project's callers: only SUCCESS is used.
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;
}
