// Stand-in for Minecraft's server-side player, with an offline-mode uuid.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.commands.*;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;

public class ServerPlayer extends Entity implements CommandSource {
    private final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    /**
     * Holds a fixed death message; Minecraft's tracker builds it from recorded damage.
     */
    public CombatTracker combatTracker = new CombatTracker(Component.literal(""));

    public ServerPlayer(MinecraftServer server, String name) {
        super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        this.server = server;
    }

    public CombatTracker getCombatTracker() {
        return combatTracker;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack.Accessible(this, server, server.ops.getOrDefault(getName().getString(), 0));
    }

    @Override
    public void sendSystemMessage(Component message) {
        System.out.println("-> " + getName().getString() + ": " + message);
    }

    public record CombatTracker(Component getDeathMessage) {
    }
}
