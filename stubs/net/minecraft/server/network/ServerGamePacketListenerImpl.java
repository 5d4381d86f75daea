// Stand-in for Minecraft's in-game connection handler.
package net.minecraft.server.network;

import link.madsi.fabric.mixin.ServerCommonPacketListenerImplAccessor;

import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl extends ServerCommonPacketListenerImpl {
    public final ServerPlayer player;

    private ServerGamePacketListenerImpl(Connection connection, ServerPlayer player) {
        super(connection);
        this.player = player;
    }

    /** As this mod's accessor mixin leaves the class at run time. */
    public static final class Accessible extends ServerGamePacketListenerImpl
            implements ServerCommonPacketListenerImplAccessor {
        public Accessible(Connection connection, ServerPlayer player) {
            super(connection, player);
        }

        @Override
        public Connection madsi$connection() {
            return connection;
        }
    }
}
