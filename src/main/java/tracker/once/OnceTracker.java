package tracker.once;

import com.pelvorix.vbox.main.util.EventLogger;

/**
 * The same one-time event store as EventLogger, under the name HomePresenter uses.
 */
public class OnceTracker extends EventLogger {
}
