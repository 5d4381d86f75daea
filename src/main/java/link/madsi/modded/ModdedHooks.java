/*
 * Holds the static state that the loader-specific entry points share. boot stores the game folder
 * and the loader's hooks once, and started builds a fresh core for each server start and queues a
 * quiet update check. joined reports a real player's join and may show an update notice. stopping
 * closes the gateway, and stopped drops the core and installs a downloaded update. The core field
 * is volatile because event, WebSocket and update threads read it, and it is null before start and
 * after stop, so callers check it first.
 */
package link.madsi.modded;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.function.Function;
import java.util.function.Predicate;

import link.madsi.core.MadsiCore;
import link.madsi.core.command.CommandTree;
import link.madsi.core.platform.PlatformAdapter;
import link.madsi.core.update.UpdateChecker;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Static glue shared by the modded loaders: the live core and the player checks the events need. */
public final class ModdedHooks {

    private static Path gameDir;
    /**
     * The loader's fake-player class; players that are instances of it count as bots, and boot
     * must supply it before joined runs.
     */
    private static Class<?> fakePlayer;
    /**
     * Turns a command stack into the sender behind it, so typedBy can tell players from the
     * console.
     */
    private static Function<CommandSourceStack, CommandSource> sourceOf;
    /** Null without a vanish mod. */
    private static Predicate<Entity> vanish;
    private static volatile MadsiCore core;

    private ModdedHooks() {
    }

    public static void boot(Path gameDir, Class<?> fakePlayer, Function<CommandSourceStack, CommandSource> sourceOf,
                            Predicate<Entity> vanish) {
        ModdedHooks.gameDir = gameDir;
        ModdedHooks.fakePlayer = fakePlayer;
        ModdedHooks.sourceOf = sourceOf;
        ModdedHooks.vanish = vanish;
    }

    /**
     * Looks up a static isVanished method taking the given type on the named class. Example: when
     * that class isn't installed, the lookup throws, a warning is logged and null is returned,
     * which isVanished treats as never vanished; a call that fails later answers false.
     */
    public static <T> Predicate<T> vanishCheck(String api, Class<T> type) {
        try {
            Method isVanished = Class.forName(api).getMethod("isVanished", type);
            return entity -> {
                try {
                    return (boolean) isVanished.invoke(null, entity);
                } catch (ReflectiveOperationException e) {
                    return false;
                }
            };
        } catch (ReflectiveOperationException | LinkageError e) {
            MadsiCore.LOGGER.warn("[Madsi] {} is missing, so every player counts as visible", api);
            return null;
        }
    }

    public static MadsiCore core() {
        return core;
    }

    public static boolean isVanished(ServerPlayer player) {
        return vanish != null && vanish.test(player);
    }

    public static boolean isBot(ServerPlayer player) {
        return fakePlayer.isInstance(player);
    }

    public static ServerPlayer typedBy(CommandSourceStack stack) {
        return sourceOf.apply(stack) instanceof ServerPlayer player ? player : null;
    }

    public static void joined(ServerPlayer player, Connection connection) {
        MadsiCore live = core;
        // Before start, after stop and for fake players, nothing is reported.
        if (live == null || isBot(player)) {
            return;
        }
        // Only a socket address yields an IP text; any other kind of address, or no connection,
        // sends null.
        live.onPlayerJoin(player.getStringUUID(), player.getName().getString(),
                connection != null && connection.getRemoteAddress() instanceof InetSocketAddress remote
                        ? remote.getAddress().getHostAddress() : null, isVanished(player));
        CommandSourceStack source = player.createCommandSourceStack();
        // The notice goes only to players allowed UPDATE_NOTIFY, and only after a check has found
        // a newer version.
        if (UpdateChecker.available() != null && ModdedCommands.permits(source, CommandTree.Perm.UPDATE_NOTIFY)) {
            ModdedCommands.reply(source, "[Madsi] Madsi " + UpdateChecker.available()
                    + " is available. Run /madsi update confirm to download it.", CommandTree.Color.YELLOW);
        }
    }

    public static void started(MinecraftServer server, PlatformAdapter adapter) {
        // Uses the folder stored by boot, so boot must come first.
        core = new MadsiCore(gameDir, adapter);
        core.start();
        // Neither logs "up to date" nor downloads.
        UpdateChecker.checkAsync(core, false, false);
    }

    public static void stopping() {
        if (core != null) {
            core.shutdown();
        }
    }

    public static void stopped(Path gameDir) {
        // Cleared first, so events arriving during install see no core.
        core = null;
        UpdateChecker.install(gameDir);
    }
}
