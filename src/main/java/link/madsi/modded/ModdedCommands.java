/*
 * Builds the shared /madsi command tree and registers it, adapting command sources for the tree:
 * who typed the command, coloured replies, permission checks and online names. register stores the
 * permission hook in a static field, which permits reads afterwards, also for join notices. So
 * register must run before any permission check.
 */
package link.madsi.modded;

import com.mojang.brigadier.CommandDispatcher;

import java.util.Collection;

import link.madsi.core.command.CommandTree;
import link.madsi.core.platform.PlayerRef;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Registers the shared {@code /madsi} tree over the game's command sources. */
public final class ModdedCommands {

    /**
     * Decides a permission node for a source; fallback is what the game's own op-level check
     * answered.
     */
    public interface Permits {
        boolean check(CommandSourceStack source, String node, boolean fallback);
    }

    private static Permits permits;

    private ModdedCommands() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, Permits permits) {
        ModdedCommands.permits = permits;
        dispatcher.register(CommandTree.build(ModdedHooks::core, new CommandTree.Platform<>() {
            @Override
            public PlayerRef typedBy(CommandSourceStack source) {
                ServerPlayer player = ModdedHooks.typedBy(source);
                // Console and other non-player sources have no PlayerRef.
                return player == null ? null : new PlayerRef(player.getStringUUID(), player.getName().getString());
            }

            @Override
            public void reply(CommandSourceStack source, String message, CommandTree.Color color) {
                ModdedCommands.reply(source, message, color);
            }

            @Override
            public boolean permits(CommandSourceStack source, CommandTree.Perm perm) {
                return ModdedCommands.permits(source, perm);
            }

            @Override
            public Collection<String> playerNames(CommandSourceStack source) {
                return source.getOnlinePlayerNames();
            }
        }));
    }

    static boolean permits(CommandSourceStack source, CommandTree.Perm perm) {
        // The op-level check is computed first and passed in as the fallback.
        return permits.check(source, perm.node, source.hasPermission(perm.opLevel));
    }

    static void reply(CommandSourceStack source, String message, CommandTree.Color color) {
        // Colours map by enum name, so CommandTree.Color.YELLOW becomes ChatFormatting.YELLOW; a
        // name that ChatFormatting lacks makes valueOf throw.
        source.sendSystemMessage(Component.literal(message).withStyle(ChatFormatting.valueOf(color.name())));
    }
}
