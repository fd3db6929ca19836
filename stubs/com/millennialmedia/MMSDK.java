/*
 * Stand-in for the ad SDK, which no registry here serves: it has only the members that the app
 * calls, serves no ad and touches no network.
 */
package com.millennialmedia;

import android.content.Context;

public class MMSDK {

	public static void initialize(Context context) {
	}
}
