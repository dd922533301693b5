package com.pririvik.playeryoutube.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.format.DateUtils;

import java.util.ArrayList;

/**
 * Counts seconds while it runs and sends each count to its registered clients: what=3 with the
 * count in arg1, then what=4 with the elapsed time as text under "str1". Clients register with
 * what=1 and unregister with what=2, each with its replyTo messenger.
 */
public class ServicesPlay extends Service {
	/** Set by the client before a start: 0 counts; any other mode asks the client to stop the service (a tick of -1). */
	public static int serviceMode;

	private static boolean running;

	private final ArrayList<Messenger> clients = new ArrayList<Messenger>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				clients.add(msg.replyTo);
				break;
			case 2:
				clients.remove(msg.replyTo);
				break;
			default:
				super.handleMessage(msg);
			}
		}
	};
	private final Messenger messenger = new Messenger(handler);
	private int ticks;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			ticks++;
			send(serviceMode == 0 ? ticks : -1);
			handler.postDelayed(this, DateUtils.SECOND_IN_MILLIS);
		}
	};

	public static boolean isRunning() {
		return running;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		running = true;
		handler.postDelayed(tick, DateUtils.SECOND_IN_MILLIS);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(tick);
		running = false;
		super.onDestroy();
	}

	private void send(int value) {
		Bundle data = new Bundle();
		data.putString("str1", DateUtils.formatElapsedTime(ticks));
		// A client whose process is gone is dropped.
		for (int i = clients.size() - 1; i >= 0; i--) {
			try {
				clients.get(i).send(Message.obtain(null, 3, value, 0));
				Message text = Message.obtain(null, 4);
				text.setData(data);
				clients.get(i).send(text);
			} catch (RemoteException e) {
				clients.remove(i);
			}
		}
	}
}
