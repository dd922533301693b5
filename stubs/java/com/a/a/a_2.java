/*
 * Stand-in for the lyrics plug-in client (an obfuscated outside library, not available here). No
 * plug-in is installed: it is never connected, asking it for lyrics throws RemoteException, and d()
 * tells the user the plug-in is missing.
 */
package com.a.a;

import android.app.Activity;
import android.os.RemoteException;
import android.widget.Toast;

public class a_2 {
	private final Activity activity;

	public a_2(Activity activity) {
		this.activity = activity;
	}

	/** The client's setting; nothing here depends on it. */
	public void a(boolean enabled) {
	}

	/** Whether the plug-in is connected: never, as none is installed. */
	public boolean a() {
		return false;
	}

	/** Connects to the plug-in: there is none to connect to. */
	public void e() {
	}

	/** Disconnects from the plug-in: nothing is connected. */
	public void f() {
	}

	public void a(String artist, String title) throws RemoteException {
		throw new RemoteException("Lyrics plug-in not installed");
	}

	public void d() {
		Toast.makeText(activity, "Lyrics plug-in not installed", Toast.LENGTH_SHORT).show();
	}
}
