// Stand-in for Fabric API's fake player: a bot.
package net.fabricmc.fabric.api.entity;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class FakePlayer extends ServerPlayer {
    public FakePlayer(MinecraftServer server, String name) {
        super(server, name);
    }
}
