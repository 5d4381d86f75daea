// Stand-in for Minecraft's configuration handler: runs its tasks, then lets the player in.
package net.minecraft.server.network;

import java.util.*;

import net.fabricmc.fabric.api.networking.v1.ServerConfigurationConnectionEvents;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.players.NameAndId;

public class ServerConfigurationPacketListenerImpl extends ServerCommonPacketListenerImpl {
    private final MinecraftServer server;
    private final NameAndId.GameProfile owner;
    private final Runnable join;
    private final Queue<ConfigurationTask> tasks = new ArrayDeque<>();
    private ConfigurationTask current;
    private boolean gone;

    public ServerConfigurationPacketListenerImpl(MinecraftServer server, Connection connection,
                                                 NameAndId.GameProfile owner, Runnable join) {
        super(connection);
        this.server = server;
        this.owner = owner;
        this.join = join;
    }

    public NameAndId.GameProfile getOwner() {
        return owner;
    }

    public Connection connection() {
        return connection;
    }

    public void addTask(ConfigurationTask task) {
        tasks.add(task);
    }

    public void completeTask(ConfigurationTask.Type type) {
        // A mismatched or absent current task is silently ignored; Minecraft throws an
        // IllegalStateException.
        if (current != null && current.type().equals(type)) {
            current = null;
            startNextTask();
        }
    }

    public void startNextTask() {
        if (gone) {
            return;
        }
        current = tasks.poll();
        if (current == null) {
            join.run();
        } else {
            current.start(packet -> connection.send(packet, server, this));
        }
    }

    public void disconnect(Component reason) {
        // Only marks the handler gone and fires the event; Minecraft also closes the connection.
        gone = true;
        System.out.println("kicked " + owner.name() + ": " + reason.getString());
        ServerConfigurationConnectionEvents.DISCONNECT.listeners().forEach(listener -> listener.accept(this, server));
    }
}
