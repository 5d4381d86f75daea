// Stand-in for Minecraft's player name and id, and the game profile.
package net.minecraft.server.players;

import java.util.UUID;

public record NameAndId(UUID id, String name) {
    public NameAndId(GameProfile profile) {
        this(profile.id(), profile.name());
    }

    public record GameProfile(UUID id, String name) {
    }
}
