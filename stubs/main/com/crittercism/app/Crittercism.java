/* Stand-in for the crash reporter SDK (a service that can't be had here): it takes the user name it is given and sends nothing. */
package com.crittercism.app;

public final class Crittercism {
	private Crittercism() {
	}

	/** Sets the user name that crash reports carry. */
	public static void a(String name) {
	}
}
