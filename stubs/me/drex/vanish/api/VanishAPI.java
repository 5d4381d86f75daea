// Stand-in for the vanish mod's API: who is vanished.
package me.drex.vanish.api;

import java.util.*;

import net.minecraft.world.entity.Entity;

public final class VanishAPI {
    private static final Set<UUID> VANISHED = new HashSet<>();

    private VanishAPI() {
    }

    public static boolean isVanished(Entity entity) {
        return VANISHED.contains(entity.getUUID());
    }

    public static void toggle(Entity entity) {
        if (!VANISHED.remove(entity.getUUID())) {
            VANISHED.add(entity.getUUID());
        }
    }
}
