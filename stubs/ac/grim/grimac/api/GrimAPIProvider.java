// Stand-in for Grim's API entry point: the plugin handle and the event bus.
package ac.grim.grimac.api;

import ac.grim.grimac.api.event.events.FlagEvent;

public final class GrimAPIProvider {
    private static final Api API = new Api();

    private GrimAPIProvider() {
    }

    public static Api get() {
        return API;
    }

    public static final class Api {
        public Object getGrimPlugin(Object plugin) {
            return plugin;
        }

        public Api getEventBus() {
            return this;
        }

        public Object get(Class<?> event) {
            return event == FlagEvent.class ? FlagEvent.CHANNEL : null;
        }
    }
}
