// Stand-in for Grim's flag event, its channel, and the flagged user and check.
package ac.grim.grimac.api.event.events;

import java.util.*;

public final class FlagEvent {
    public static final Channel CHANNEL = new Channel();

    private FlagEvent() {
    }

    public interface Handler {
        boolean onFlag(User user, Check check, String verbose, boolean cancelled);
    }

    public record User(UUID getUniqueId, String getName) {
    }

    public record Check(String getCheckName, double getViolations) {
    }

    public static final class Channel {
        private final List<Handler> handlers = new ArrayList<>();

        public void onFlagSupplier(Object plugin, Handler handler) {
            handlers.add(handler);
        }

        public void fire(User user, Check check, String verbose) {
            boolean cancelled = false;
            for (Handler handler : handlers) {
                cancelled = handler.onFlag(user, check, verbose, cancelled);
            }
        }
    }
}
