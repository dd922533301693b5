package com.pririvik.playeryoutube.task;

import static org.junit.Assert.assertEquals;
import com.pririvik.playeryoutube.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanTaskTest {
	@Test
	public void phasesRunInOrderTheMiddleOneInTheBackground() throws Exception {
		final Thread main = Thread.currentThread();
		final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
		new ScanTask(new LoadStateCallback() {
			public void onStart() { calls.add("start " + (Thread.currentThread() == main)); }
			public void onLoad() { calls.add("load " + (Thread.currentThread() == main)); }
			public void onPostLoad() { calls.add("post " + (Thread.currentThread() == main)); }
		}).execute();

		StubServer.await(() -> calls.size() >= 3);
		assertEquals("[start true, load false, post true]", calls.toString());
	}
}
