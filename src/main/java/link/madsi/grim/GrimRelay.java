/*
 * Registers a listener for Grim flag events under the plugin's Grim handle. Each flag that isn't
 * already cancelled goes to the gateway through the current core, when one exists. It is also
 * handed to the local callback with the player's uuid and a readable line.
 */
package link.madsi.grim;

import ac.grim.grimac.api.GrimAPIProvider;
import ac.grim.grimac.api.event.events.FlagEvent;

import java.util.function.BiConsumer;
import java.util.function.Supplier;

import link.madsi.core.MadsiCore;

/** Relays Grim's flags to the gateway. Only linked when Grim is installed. */
public final class GrimRelay {

    private GrimRelay() {
    }

    public static void hook(Object plugin, Supplier<MadsiCore> core, BiConsumer<String, String> local) {
        var api = GrimAPIProvider.get();
        var grimPlugin = api.getGrimPlugin(plugin);
        ((FlagEvent.Channel) api.getEventBus().get(FlagEvent.class)).onFlagSupplier(grimPlugin,
                (user, check, verbose, cancelled) -> {
                    if (!cancelled) {
                        String uuid = user.getUniqueId().toString();
                        // Looked up on every flag, since a core exists only while the server runs.
                        MadsiCore live = core.get();
                        if (live != null) {
                            live.onAnticheatFlag(uuid, user.getName(), check.getCheckName(), check.getViolations(),
                                    verbose);
                        }
                        local.accept(uuid, "[Madsi] " + user.getName() + " failed " + check.getCheckName() + " " + verbose);
                    }
                    // Returning the incoming cancelled value leaves Grim's decision unchanged.
                    return cancelled;
                });
    }
}
