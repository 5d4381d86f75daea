// Stand-in for Fabric API's server lifecycle events.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public interface ServerLifecycleEvents {
    /**
     * Fabric API declares its own listener interfaces here, not Consumer.
     */
    Event<Consumer<MinecraftServer>> SERVER_STARTED = new Event<>();
    Event<Consumer<MinecraftServer>> SERVER_STOPPING = new Event<>();
    Event<Consumer<MinecraftServer>> SERVER_STOPPED = new Event<>();
}
