// Stand-in for Grim's flag event and its channel.
package ac.grim.grimac.api.event.events;

import ac.grim.grimac.api.AbstractCheck;
import ac.grim.grimac.api.GrimUser;

import java.util.ArrayList;
import java.util.List;

public final class FlagEvent {
    public static final Channel CHANNEL = new Channel();

    private FlagEvent() {
    }

    /** Answers whether the flag is cancelled, given whether the handlers before cancelled it. */
    public interface Handler {
        boolean onFlag(GrimUser user, AbstractCheck check, String verbose, boolean cancelled);
    }

    public static final class Channel {
        private final List<Handler> handlers = new ArrayList<>();

        public void onFlagSupplier(Object plugin, Handler handler) {
            handlers.add(handler);
        }

        public boolean fire(GrimUser user, AbstractCheck check, String verbose) {
            boolean cancelled = false;
            for (Handler handler : handlers) {
                cancelled = handler.onFlag(user, check, verbose, cancelled);
            }
            return cancelled;
        }
    }
}
