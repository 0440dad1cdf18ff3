/*
 * Folds requests into one main-thread call to runScheduledTask per pid: schedule posts a
 * ScheduledTask only when none is pending for that pid and marks it pending.
 */
package com.pelvorix.vbox.server.esservice.am;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseBooleanArray;

public class DelayedTaskScheduler {

	private Handler handler;

	// pids that already have a task posted
	private SparseBooleanArray pendingFlags;

	private ActivityManagerProxy processManager;

	public DelayedTaskScheduler(ActivityManagerProxy processManager) {
		this.processManager = processManager;
		pendingFlags = new SparseBooleanArray();
		handler = new Handler(Looper.getMainLooper());
	}

	public void schedule(int pid, String task) {
		if (!pendingFlags.get(pid)) {
			Runnable runnable = new ScheduledTask(pid);
			handler.post(runnable);
			pendingFlags.put(pid, true);
		}
	}

	private class ScheduledTask implements Runnable {

		private int pid;

		public ScheduledTask(int pid) {
			this.pid = pid;
		}

		@Override
		public void run() {
			// Cleared before running, so a schedule call made during runScheduledTask posts a new
			// task.
			pendingFlags.delete(pid);
			ActivityManagerProxy.get().runScheduledTask();
		}
	}


}
