/*
 * Collects per-package crash reports into log files on external storage. reportInternal drops
 * repeat reports for a package inside the throttle window and queues a CrashInfo on a worker
 * HandlerThread that is created on demand. CrashHandler writes each report with writeLogFile,
 * passes the result code to the weakly held listeners, and quits the worker 5 s after its queue
 * empties. Each file holds a logcat dump, ps output and crash details; it is written to a temp
 * file, then renamed into the package folder, and the oldest file there is pruned first. A
 * separate thread, started by the constructor, accepts connections on a local server socket and
 * reads a signal number from known processes.
 */
package com.pelvorix.vbox.server.esservice.am;

import android.content.Context;
import android.net.Credentials;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.pelvorix.vbox.client.ClientUtils;
import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.helper.utils.VersionUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AppDirs {

	/**
	 * Message code that makes CrashHandler write one queued CrashInfo.
	 */
	private static final int MSG_WRITE_LOG = 1;

	/**
	 * Message code posted 5 s after the write queue empties; it tears down the worker thread.
	 */
	private static final int MSG_QUIT_THREAD = 2;

	/**
	 * Result codes given to CrashLogListener.onLog: only 0 means success, and each negative value
	 * names the step of writeLogFile or reportInternal that stopped.
	 */
	public static final int RESULT_OK = 0;
	public static final int RESULT_NO_TAG = -1;
	public static final int RESULT_NO_STORAGE = -2;
	public static final int RESULT_WRITE_FAILED = -3;
	public static final int RESULT_NO_LOG_FILE = -4;
	private static final int MAX_LOG_FILES = 5;
	// the least interval for two crashes of the same package
	private static final int CRASH_TIME_INTERVAL_MS = 10 * 1000;

	private Context context;

	/**
	 * Lazily created singleton; its context is the application context.
	 */
	private static AppDirs instance;

	private Handler workHandler;

	private HandlerThread workThread;

	/**
	 * Maps a package name to the time its last write succeeded; only writeLogFile sets it, so
	 * failed writes start no throttle window.
	 */
	private Map<String, Long> lastReportTimes;

	public static interface CrashLogListener {
		void onLog(String message, int result);
	}

	public static class NoOpCrashLogListener implements CrashLogListener {
		@Override
		public void onLog(String message, int result) {

		}
	}

	/**
	 * Weak references so a listener does not keep its owner alive; collected ones are pruned by
	 * removeListener and notifyListeners. All access locks on the set itself.
	 */
	private Set<WeakReference<CrashLogListener>> listeners;

	private Handler mainHandler;

	/**
	 * Starts the socket listener thread right away, so it runs from the first getInstance call.
	 */
	private AppDirs(Context context) {
		this.context = context;
		this.lastReportTimes = new HashMap<>();
		crashListenerThread = new CrashListenerThread();
		listeners = new HashSet<>();
		crashListenerThread.start();
		this.mainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * The listener thread calls findProcess on it for every accepted connection.
	 */
	private ActivityManagerProxy processManager;

	public void setProcessManager(ActivityManagerProxy processManager) {
		this.processManager = processManager;
	}

	/**
	 * Class lock makes concurrent first calls build one instance; later calls ignore their context
	 * argument.
	 */
	public synchronized static AppDirs getInstance(Context context) {
		if (instance == null) {
			instance = new AppDirs(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * One pass removes every entry matching listener and any whose referent was collected; null is
	 * ignored.
	 */
	public void removeListener(CrashLogListener listener) {
		if (listener != null) {
			synchronized (listeners) {
				for (Iterator<WeakReference<CrashLogListener>> iter = listeners.iterator(); iter.hasNext();) {
					CrashLogListener l = iter.next().get();
					if (l == null || l == listener) {
						iter.remove();
					}
				}
			}
		}
	}

	/**
	 * Runs on the worker thread and calls onLog synchronously while holding the listener lock, so
	 * a slow listener delays the next queued write; the size check outside the lock is only an
	 * early exit.
	 */
	private void notifyListeners(final String packageName, final int result) {
		if (listeners.size() > 0) {
			synchronized (listeners) {
				for (Iterator<WeakReference<CrashLogListener>> iter = listeners.iterator(); iter.hasNext();) {
					final CrashLogListener l = iter.next().get();
					if (l != null) {
						l.onLog(packageName, result);
					} else {
						iter.remove();
					}
				}
			}
		}
	}

	/**
	 * Returns a RESULT_ code. Order: package check, storage check, package folder, temp file,
	 * optional delay, logcat dump, appended sections, rotation, rename into the folder.
	 */
	private int writeLogFile(final CrashInfo crashInfo) {
		if (TextUtils.isEmpty(crashInfo.packageName)) {
			return RESULT_NO_TAG;
		}

		// Both the package folder and the temp file live under getExternalFilesDir, so nothing is
		// written unless storage is mounted.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return RESULT_NO_STORAGE;
		}

		// log_dir
		File logDir = getLogFile(context, crashInfo.packageName);
		if (!logDir.exists()) {
			logDir.mkdirs();
		}

		// log_temp_file
		File logFile = AppDirs.createTempLogFile(context);
		// createTempLogFile returns null on IOException; that case gives RESULT_NO_LOG_FILE.
		if (logFile != null && logFile.exists()) {

			boolean failed = true;

			try {
				// Taken before the delay, so the recorded crash time is when handling began, not
				// after the sleep.
				long crashTime = System.currentTimeMillis();

				// The delay lets the crashing process emit more log lines before logcat is dumped.
				if (crashInfo.delayMillis > 0) {
					// wait for the requested delay
					Thread.sleep(crashInfo.delayMillis);
				}

				// read 1000 last lines
				Process process = Runtime.getRuntime().exec("logcat -v threadtime -d -b main -t " + 1000 + " -f " + logFile.getAbsolutePath());
				// Waiting for logcat to exit keeps the appended sections after the dump instead of
				// interleaved with it.
				process.waitFor();

				FileOutputStream fileOutputStream = new FileOutputStream(logFile, true);
				PrintWriter printWriter = new PrintWriter(new OutputStreamWriter(fileOutputStream));

				printWriter.write("\n\n--------process info start-------\n");
				// A ps failure is only printed; the finally still writes the end marker so the
				// section is closed.
				try {
					Process psProcess = Runtime.getRuntime().exec("ps");
					BufferedReader reader = new BufferedReader(new InputStreamReader(psProcess.getInputStream()));
					String line;
					while ((line = reader.readLine()) != null) {
						printWriter.write(line);
						printWriter.write("\n");
					}
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					printWriter.write("--------process info end-------\n");
				}

				printWriter.write("\n\n--------crash info start-------\n");
				printWriter.write("crash app=" + crashInfo.packageName + "\n");

				printWriter.write("crash app versionName=" + VersionUtils.getVersionName(context, crashInfo.packageName) + "\n");
				printWriter.write("app extern versionName= " + VersionUtils.getExternVersionName(crashInfo.packageName) + "\n");
				// Model and SDK lines are written only when the device model is known.
				if (ClientUtils.getDeviceModel()!= null) {

					printWriter.write("phone model=" + ClientUtils.getDeviceModel() + "\n");
					printWriter.write("phone sdk=" + Build.VERSION.SDK_INT + "\n");
				}

				printWriter.write("sourceDir= " + crashInfo.sourceDir + "\n");
				// A null sourceDir makes new File throw, which ends in RESULT_WRITE_FAILED.
				printWriter.write("sourceDir exist = " + (new File(crashInfo.sourceDir)).exists() + "\n");

				printWriter.write("crash time=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(crashTime)) + "\n");

				if (crashInfo.stackTrace != null) {
					printWriter.append(crashInfo.stackTrace);
				}
				printWriter.write("--------crash info end-------\n");

				// reportInternal always sets info to an empty string, so this block is written
				// with an empty body.
				if (crashInfo.info != null) {
					printWriter.write("\n--------info-------\n");
					printWriter.write(crashInfo.info);
					printWriter.write("--------info end-------\n");
				}

				printWriter.flush();
				printWriter.close();
				fileOutputStream.close();

				// Names are log_ plus a zero-padded timestamp, so the lexicographically smallest
				// name is the oldest. Example: with five files from 10:00 to 14:00, the 10:00 file
				// is deleted before the new one moves in, leaving five; one file is removed per
				// write.
				File[] listFiles = logDir.listFiles();
				if (listFiles != null && listFiles.length >= MAX_LOG_FILES) {
					File earliestFile = null;
					for (File file : listFiles) {
						if (earliestFile == null || earliestFile.getName().compareTo(file.getName()) > 0) {
							earliestFile = file;
						}
					}
					if (earliestFile != null) {
						earliestFile.delete();
					}
				}

				// Named after the current time rather than crashTime, so it reflects when writing
				// finished.
				File target = new File(logDir, "log_" + new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss.SSS").format(new Date()));
				if (!target.exists()) {
					target.createNewFile();
				}

				logFile.renameTo(target);

				// The throttle window starts only after a complete write.
				this.lastReportTimes.put(crashInfo.packageName, System.currentTimeMillis());

				failed = false;

			} catch (Throwable throwable) {
				throwable.printStackTrace();
			}

			// Any exception above leads here, and the temp file is deleted so it does not pile up
			// in the log root.
			if (failed) {
				logFile.delete();
				return RESULT_WRITE_FAILED;
			}

			return RESULT_OK;

		} else {
			return RESULT_NO_LOG_FILE;
		}

	}

	private CrashListenerThread crashListenerThread;

	/**
	 * Accepts one connection at a time and closes each before the next accept; the running flag is
	 * checked only between connections.
	 */
	public class CrashListenerThread extends Thread {

		private LocalServerSocket serverSocket;
		private boolean running = true;

		public CrashListenerThread() {
			this.setName("es_crashListener");
		}

		public void stopListening() {
			this.running = false;
		}

		@Override
		public void run() {
			super.run();

			try {
				// If binding fails, running is cleared, the loop is skipped and the thread ends.
				serverSocket = new LocalServerSocket("local_debuggerd");
			} catch (IOException e) {
				e.printStackTrace();
				this.running = false;
			}

			while (this.running) {
				LocalSocket localSocket = null;
				try {
					localSocket = serverSocket.accept();
					System.out.println("JLING accept crash");
					// The peer pid comes from the socket credentials, not from data the client
					// sends.
					Credentials peerCredentials = localSocket.getPeerCredentials();
					int crashPid = peerCredentials.getPid();
					ProcessRecord r = processManager.findProcess(crashPid);
					// Only connections from processes known to the process manager have their data
					// read.
					if (r != null) {

						byte buffer[] = new byte[4];
                        localSocket.getInputStream().read(buffer);
                        ByteBuffer wrap = ByteBuffer.wrap(buffer);
                        // The four bytes are read as one int in the device's native byte order.
                        wrap.order(ByteOrder.nativeOrder());
                        int signal = wrap.getInt();

					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						localSocket.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

			if (serverSocket != null) {
				try {
					serverSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * One queued report: built in reportInternal and read by writeLogFile on the worker thread.
	 */
	private class CrashInfo {
		public int pid;
		public String packageName;
		public String sourceDir;
		public String stackTrace;
		public String info;
		public int delayMillis = 0;
		public boolean forced;
	}

	/**
	 * Public entry point that applies the per-package throttle.
	 */
	public void report(int pid, String packageName, String sourceDir, String stackTrace, int delayMillis, boolean forced) {
		reportInternal(pid, packageName, sourceDir, stackTrace, delayMillis, forced, false);
	}

	/**
	 * An empty package name notifies RESULT_NO_TAG at once on the caller's thread; otherwise the
	 * report is throttled, then queued.
	 */
	public void reportInternal(int pid, String packageName, String sourceDir, String stackTrace, int delayMillis, boolean forced, boolean ignoreTimeLimit) {
		if (TextUtils.isEmpty(packageName)) {
			notifyListeners(packageName, RESULT_NO_TAG);
			return;
		}

		Long lastReport = lastReportTimes.get(packageName);
		// The empty branch means pass: proceed when forced past the limit, never written, or past
		// the interval.
		if (ignoreTimeLimit || lastReport == null || System.currentTimeMillis() - lastReport >= CRASH_TIME_INTERVAL_MS) {
		} else {
			EsLog.i("collection logs in CRASH_TIME_INTEVAL %s", packageName);
			return;
		}

		// Shares the class lock with MSG_QUIT_THREAD handling, so the worker cannot be torn down
		// between the null check and sendMessage.
		synchronized (AppDirs.class) {

			if (workThread == null) {
				workThread = new HandlerThread("crashthread");
				workThread.start();
				workHandler = new CrashHandler(workThread.getLooper());
			}

			// Cancels a pending quit so the new write is not followed by a stale shutdown.
			workHandler.removeMessages(MSG_QUIT_THREAD);

			Message message = Message.obtain();
			CrashInfo messageObj = new CrashInfo();
			messageObj.pid = pid;
			messageObj.delayMillis = delayMillis;
			messageObj.packageName = packageName;
			messageObj.sourceDir = sourceDir;
			messageObj.stackTrace = stackTrace;
			messageObj.info = "";
			messageObj.forced = forced;
			message.what = MSG_WRITE_LOG;
			message.obj = messageObj;

			workHandler.sendMessage(message);
		}
	}

	private class CrashHandler extends Handler {

		public CrashHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_WRITE_LOG:
					notifyListeners(((CrashInfo) msg.obj).packageName, writeLogFile((CrashInfo) msg.obj));
					// The quit timer is armed only after the last queued write, so each new write
					// restarts the 5 s wait.
					if (!hasMessages(MSG_WRITE_LOG)) {
						removeMessages(MSG_QUIT_THREAD);
						sendEmptyMessageDelayed(MSG_QUIT_THREAD, 5 * 1000);
					}
					break;
				case MSG_QUIT_THREAD:
					synchronized (AppDirs.class) {
						// Rechecked under the lock: a write queued after the quit was posted keeps
						// the thread alive.
						if (!hasMessages(MSG_WRITE_LOG)) {
							removeMessages(MSG_QUIT_THREAD);
							// The next report builds a fresh thread and handler because both
							// fields are cleared.
							AppDirs.this.workThread.quit();
							AppDirs.this.workThread = null;
							AppDirs.this.workHandler = null;
						}
					}
					break;
			}
		}
	}

	/**
	 * Per-package folder named after the package under the app's external log directory.
	 */
	public static File getLogFile(Context context, String packageName) {
		return new File(context.getExternalFilesDir("log"), packageName);
	}

	/**
	 * Creates a .applog temp file in the log root, not in a package folder, so rotation never
	 * counts it; returns null on failure.
	 */
	public static File createTempLogFile(Context context) {
		try {
			return File.createTempFile(".applog", "", context.getExternalFilesDir("log"));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
