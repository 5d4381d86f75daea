// Stand-in for fabric-permissions-api: nodes set from the console, else the fallback.
package me.lucko.fabric.api.permissions.v0;

import java.util.*;

import link.madsi.fabric.mixin.CommandSourceStackAccessor;

import net.minecraft.commands.*;

public final class Permissions {
    private static final Map<List<Object>, Boolean> NODES = new HashMap<>();

    private Permissions() {
    }

    public static boolean check(CommandSourceStack source, String node, boolean fallback) {
        return NODES.getOrDefault(List.of(((CommandSourceStackAccessor) source).madsi$source(), node), fallback);
    }

    public static void set(CommandSource source, String node, boolean value) {
        NODES.put(List.of(source, node), value);
    }
}
