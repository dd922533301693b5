package com.pririvik.playeryoutube;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

/** Test helper: the stub API server of stubs/server, started once per test run on a free port. */
public final class StubServer {
	private static String baseUrl;

	private StubServer() {
	}

	/** Starts the server if needed, points the app at it and answers its base URL. */
	public static synchronized String start() throws Exception {
		if (baseUrl == null) {
			Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
					"stubs/server/ApiServer.java", "0").redirectError(ProcessBuilder.Redirect.DISCARD).start();
			String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
			baseUrl = "http://127.0.0.1:" + line.substring(line.lastIndexOf(' ') + 1);
			Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		}
		System.setProperty("playeryoutube.api", baseUrl);
		return baseUrl;
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static boolean await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return condition.getAsBoolean();
	}

	/** Runs the main looper for a fifth of a second: for work a test has no condition to wait on. */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
