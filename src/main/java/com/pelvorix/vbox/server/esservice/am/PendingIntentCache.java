/*
 * Maps binder tokens to PendingIntentData; put adds or updates, get looks up, and all access locks
 * on the map. While entries exist, a main-thread task runs every five minutes, drops entries whose
 * pendingIntent or its target package is null, and reposts itself.
 */
package com.pelvorix.vbox.server.esservice.am;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PendingIntentCache {


	private static final long CLEANUP_INTERVAL_MS = 5 * 60 * 1000;

	private Map<IBinder, PendingIntentData> entries;

	private Handler handler = new Handler(Looper.getMainLooper());

	private Runnable cleanupTask = new Runnable() {
		@Override
		public void run() {
			synchronized (entries) {
				Iterator<Map.Entry<IBinder, PendingIntentData>> iterator = entries.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<IBinder, PendingIntentData> entry = iterator.next();
					// An entry survives only if its pending intent still reports a target package.
					if (entry.getValue().pendingIntent != null && entry.getValue().pendingIntent.getTargetPackage() != null) {
						// still exists
					} else {
						// the pending intent is gone, drop the entry
						iterator.remove();
					}
				}
			}

			handler.postDelayed(this, CLEANUP_INTERVAL_MS);
		}
	};

	public PendingIntentCache() {
		entries = new HashMap<>();
	}

	public void put(IBinder iBinder, String pkg, int callerUid) {
		synchronized (entries) {
			// The first put into an empty map starts the cleanup cycle.
			if (entries.size() == 0) {
				handler.postDelayed(cleanupTask, CLEANUP_INTERVAL_MS);
			}
			PendingIntentData pid = entries.get(iBinder);
			if (pid == null) {
				pid = new PendingIntentData(pkg, iBinder, callerUid);
				entries.put(iBinder, pid);
			} else {
				// A known binder is updated in place, so a token never has two entries.
				pid.update(pkg, callerUid);
			}
		}
	}

	public PendingIntentData get(IBinder iBinder) {
		synchronized (entries) {
			return entries.get(iBinder);
		}
	}

	public void remove(IBinder iBinder) {
		synchronized (entries) {
			entries.remove(iBinder);

			// Removing the last entry here cancels the pending cleanup run.
			if (entries.size() == 0) {
				handler.removeCallbacks(cleanupTask);
			}

		}
	}
}
