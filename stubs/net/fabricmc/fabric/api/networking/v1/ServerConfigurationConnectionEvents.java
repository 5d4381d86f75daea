// Stand-in for Fabric API's configuration-phase events.
package net.fabricmc.fabric.api.networking.v1;

import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerConfigurationPacketListenerImpl;

public interface ServerConfigurationConnectionEvents {
    /**
     * Fabric API uses its own listener interfaces here, not BiConsumer.
     */
    Event<BiConsumer<ServerConfigurationPacketListenerImpl, MinecraftServer>> BEFORE_CONFIGURE = new Event<>();
    Event<BiConsumer<ServerConfigurationPacketListenerImpl, MinecraftServer>> DISCONNECT = new Event<>();
}
