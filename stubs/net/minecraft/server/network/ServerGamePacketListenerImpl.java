// Stand-in for Minecraft's in-game connection handler.
package net.minecraft.server.network;

import link.madsi.fabric.mixin.ServerCommonPacketListenerImplAccessor;

import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl extends ServerCommonPacketListenerImpl {
    public final ServerPlayer player;

    private ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) {
        super(server, connection);
        this.player = player;
    }

    /** The class as this mod's accessor mixin leaves it at run time; the game makes only these. */
    public static final class Accessible extends ServerGamePacketListenerImpl
            implements ServerCommonPacketListenerImplAccessor {
        public Accessible(MinecraftServer server, Connection connection, ServerPlayer player) {
            super(server, connection, player);
        }

        @Override
        public Connection madsi$connection() {
            return connection;
        }
    }
}
