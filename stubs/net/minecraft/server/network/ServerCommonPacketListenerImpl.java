// Stand-in for Minecraft's connection handler.
package net.minecraft.server.network;

import net.minecraft.network.Connection;

public abstract class ServerCommonPacketListenerImpl {
    protected final Connection connection;

    protected ServerCommonPacketListenerImpl(Connection connection) {
        this.connection = connection;
    }
}
