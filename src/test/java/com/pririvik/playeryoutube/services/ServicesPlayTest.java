/*
 * Talks to ServicesPlay through the Messenger its onBind returns, as a bound client would, and
 * records each reply in received. start sets the static serviceMode before create, then sends
 * message 1 with the client as replyTo. A later message 2 is expected to stop the replies.
 */
package com.pririvik.playeryoutube.services;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServicesPlayTest {
	private final List<String> received = new ArrayList<String>();
	private final Messenger client = new Messenger(new Handler(getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// A reply with what 3 is recorded with its arg1, for example "3:1". Any other reply is
			// recorded with its str1 text, for example "4:00:01".
			received.add(msg.what == 3 ? "3:" + msg.arg1 : msg.what + ":" + msg.getData().getString("str1"));
		}
	});

	private Messenger start(int mode, ServiceController<ServicesPlay> controller) throws RemoteException {
		ServicesPlay.serviceMode = mode;
		Messenger service = new Messenger(controller.create().get().onBind(new Intent()));
		send(service, 1);
		return service;
	}

	private void send(Messenger service, int what) throws RemoteException {
		Message msg = Message.obtain(null, what);
		msg.replyTo = client;
		service.send(msg);
	}

	@Test
	public void answersARegisteredClientWithTicksAndDropsAnUnregisteredOne() throws Exception {
		ServiceController<ServicesPlay> controller = Robolectric.buildService(ServicesPlay.class);
		Messenger service = start(0, controller);
		// Two seconds give two ticks. Each tick is a what-3 reply whose arg1 rises by one,
		// followed by a what-4 reply with the elapsed time text.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("[3:1, 4:00:01, 3:2, 4:00:02]", received.toString());

		send(service, 2);
		// After message 2, three more seconds add nothing, so the list stays at four.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(4, received.size());

		controller.destroy();
		// isRunning is a static check that destroy is expected to clear.
		assertFalse(ServicesPlay.isRunning());
	}

	@Test
	public void otherModeAsksTheClientToStopTheService() throws Exception {
		start(1, Robolectric.buildService(ServicesPlay.class));
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		// In mode 1 the first what-3 reply carries -1, where mode 0 sent 1.
		assertEquals("[3:-1, 4:00:01]", received.toString());
	}
}
