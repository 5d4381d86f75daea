// Stand-in for Minecraft's server: the task queue, ops, players and console.
package net.minecraft.server;

import java.util.*;
import java.util.concurrent.*;

import net.minecraft.commands.*;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class MinecraftServer implements CommandSource {
    private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private final PlayerList playerList = new PlayerList();
    public final Map<String, Integer> ops = new HashMap<>();

    public void execute(Runnable task) {
        tasks.add(task);
    }

    Runnable nextTask() throws InterruptedException {
        return tasks.take();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack.Accessible(this, this, 4);
    }

    @Override
    public void sendSystemMessage(Component message) {
        System.out.println("-> console: " + message);
    }

    public final class PlayerList {
        public final List<ServerPlayer> players = new ArrayList<>();

        public ServerPlayer getPlayer(UUID uuid) {
            return players.stream().filter(player -> player.getUUID().equals(uuid)).findFirst().orElse(null);
        }

        /**
         * The overlay flag is ignored; in Minecraft it moves the message to the action bar.
         */
        public void broadcastSystemMessage(Component message, boolean overlay) {
            sendSystemMessage(message);
            players.forEach(player -> player.sendSystemMessage(message));
        }
    }
}
