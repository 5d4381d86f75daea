// Stand-in for Fabric API's configuration-phase events.
package net.fabricmc.fabric.api.networking.v1;

import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerConfigurationPacketListenerImpl;

public final class ServerConfigurationConnectionEvents {
    public static final Event<BiConsumer<ServerConfigurationPacketListenerImpl, MinecraftServer>> BEFORE_CONFIGURE =
            new Event<>();
    public static final Event<BiConsumer<ServerConfigurationPacketListenerImpl, MinecraftServer>> DISCONNECT =
            new Event<>();

    private ServerConfigurationConnectionEvents() {
    }
}
