// Stand-in for Fabric API's join and leave events.
package net.fabricmc.fabric.api.networking.v1;

import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public interface ServerPlayConnectionEvents {
    Event<Join> JOIN = new Event<>();
    Event<BiConsumer<ServerGamePacketListenerImpl, MinecraftServer>> DISCONNECT = new Event<>();

    interface Join {
        /**
         * Fabric API types sender as PacketSender, not Object.
         */
        void onPlayReady(ServerGamePacketListenerImpl handler, Object sender, MinecraftServer server);
    }
}
