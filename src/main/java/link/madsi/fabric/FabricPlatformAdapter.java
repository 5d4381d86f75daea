/*
 * Implements the platform calls for a Fabric server. Broadcasts and private messages are queued
 * with server.execute, because the core calls them from WebSocket threads while the player list
 * belongs to the server thread. The player is looked up only when the task runs, so one who has
 * left by then gets nothing.
 */
package link.madsi.fabric;

import java.util.UUID;

import link.madsi.core.platform.PlatformAdapter;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The core's view of a Fabric server. Each call is handed to the server thread. */
public final class FabricPlatformAdapter implements PlatformAdapter {

    private final MinecraftServer server;

    public FabricPlatformAdapter(MinecraftServer server) {
        this.server = server;
    }

    @Override
    public void broadcast(String message) {
        server.execute(() -> server.getPlayerList().broadcastSystemMessage(Component.literal(message), false));
    }

    @Override
    public void tell(String uuid, String message) {
        server.execute(() -> {
            ServerPlayer player = server.getPlayerList().getPlayer(UUID.fromString(uuid));
            if (player != null) {
                player.sendSystemMessage(Component.literal(message));
            }
        });
    }

    @Override
    public String version() {
        // Throws if no mod with this id is loaded.
        return FabricLoader.getInstance().getModContainer(MadsiFabricMod.MOD_ID).orElseThrow()
                .getMetadata().getVersion().getFriendlyString();
    }
}
