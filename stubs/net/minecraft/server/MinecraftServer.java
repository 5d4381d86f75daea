// Stand-in for Minecraft's server: the server thread's task queue, the player list and the console.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer implements CommandSource {
    private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private final PlayerList playerList = new PlayerList(this);
    /** Op levels by player name. */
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
}
