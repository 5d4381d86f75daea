// Stand-in for Minecraft's command source stack: who runs a command, at which op level.
package net.minecraft.commands;

import java.util.Collection;

import link.madsi.fabric.mixin.CommandSourceStackAccessor;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public class CommandSourceStack {
    /**
     * Protected here for the Accessible subclass; Minecraft keeps it private, reached through this
     * mod's accessor.
     */
    protected final CommandSource source;
    private final MinecraftServer server;
    private final int permissionLevel;

    private CommandSourceStack(CommandSource source, MinecraftServer server, int permissionLevel) {
        this.source = source;
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public void sendSystemMessage(Component message) {
        source.sendSystemMessage(message);
    }

    public Collection<String> getOnlinePlayerNames() {
        return server.getPlayerList().players.stream().map(player -> player.getName().getString()).toList();
    }

    /** As this mod's accessor mixin leaves the class at run time. */
    public static final class Accessible extends CommandSourceStack implements CommandSourceStackAccessor {
        public Accessible(CommandSource source, MinecraftServer server, int permissionLevel) {
            super(source, server, permissionLevel);
        }

        @Override
        public CommandSource madsi$source() {
            return source;
        }
    }
}
