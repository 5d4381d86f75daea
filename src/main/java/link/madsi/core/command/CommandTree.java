package link.madsi.core.command;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.tree.CommandNode;

import java.util.Collection;
import java.util.Locale;
import java.util.StringJoiner;
import java.util.function.Supplier;
import java.util.function.ToIntFunction;

import link.madsi.core.MadsiCore;
import link.madsi.core.platform.PlayerRef;
import link.madsi.core.update.UpdateChecker;

/**
 * Every {@code /madsi} subcommand, declared once over Brigadier. Each platform supplies its
 * surface through {@link Platform}.
 *
 * <p>Conventions every command follows:
 * <ul>
 *   <li><b>Partial input shows usage, never a failure.</b> Non-terminal nodes get a run handler
 *       that prints the syntax.</li>
 *   <li><b>Permissions hide commands.</b></li>
 *   <li><b>A missing core answers immediately</b> ("Madsi not initialized").</li>
 * </ul>
 */
public final class CommandTree {

    private CommandTree() {
    }

    /** The permission surface: a permission node and the op level that grants it. */
    public enum Perm {
        /** {@code /madsi status}. */
        STATUS("madsi.status", 2),
        /** {@code /madsi reconnect}, {@code /madsi update} + confirm, and {@code /madsi setup <token>}. */
        ADMIN("madsi.admin", 4),
        UPDATE_NOTIFY("madsi.updatenotify", 1);

        public final String node;
        public final int opLevel;

        Perm(String node, int opLevel) {
            this.node = node;
            this.opLevel = opLevel;
        }
    }

    /** Message color for {@link Platform#reply}. */
    public enum Color {
        GREEN,
        RED,
        YELLOW
    }

    /** The per-platform surface the shared tree needs. */
    public interface Platform<S> {
        /** The addressable player behind {@code source}, or {@code null} for console. */
        PlayerRef typedBy(S source);

        /** Sends one line to the source (console included). */
        void reply(S source, String message, Color color);

        /** True when {@code source} holds {@code perm}; gates the permission-guarded branches. */
        boolean permits(S source, Perm perm);

        /** Online player names, for the {@code /madsi msg} tab-completion. */
        Collection<String> playerNames(S source);
    }

    /** A subcommand body that runs against the live core. */
    private interface Run<S> {
        int run(CommandContext<S> context, MadsiCore core);
    }

    /** Assembles the registrable literal. {@code liveCore} may return {@code null} until the core
     *  exists. */
    public static <S> LiteralArgumentBuilder<S> build(Supplier<MadsiCore> liveCore, Platform<S> platform) {
        // The root has no requirement, so every source sees /madsi; each child gates itself.
        LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.<S>literal("madsi")
                // Bare `/madsi` shows the subcommands the source can use.
                .executes(c -> say(platform, c, Color.YELLOW, rootUsage(c), Command.SINGLE_SUCCESS))
                .then(admin(platform, "status", Perm.STATUS, liveCore, (c, core) ->
                        say(platform, c, core.isConnected() ? Color.GREEN : Color.RED,
                                "Status: " + core.connectionStatus(), Command.SINGLE_SUCCESS)))
                .then(admin(platform, "reconnect", Perm.ADMIN, liveCore, (c, core) -> {
                    say(platform, c, Color.YELLOW, "Reconnecting...", Command.SINGLE_SUCCESS);
                    core.reconnect();
                    return Command.SINGLE_SUCCESS;
                }))
                .then(admin(platform, "update", Perm.ADMIN, liveCore, (c, core) -> update(platform, c, core, false))
                        .then(LiteralArgumentBuilder.<S>literal("confirm")
                                .executes(c -> ready(platform, c, liveCore, core ->
                                        update(platform, c, core, true)))))
                // The setup token flow; the greedy token argument takes the rest of the line.
                .then(LiteralArgumentBuilder.<S>literal("setup")
                        .requires(s -> platform.permits(s, Perm.ADMIN))
                        .executes(c -> usage(platform, c, "setup <token>"))
                        .then(RequiredArgumentBuilder.<S, String>argument("token",
                                        StringArgumentType.greedyString())
                                .executes(c -> ready(platform, c, liveCore, core -> {
                                    // Sent before setupAndConnect runs, so it is not a report of
                                    // the connection's outcome.
                                    say(platform, c, Color.GREEN, "Token saved! Connecting to gateway.example...",
                                            Command.SINGLE_SUCCESS);
                                    PlayerRef issuer = platform.typedBy(c.getSource());
                                    // Console passes a null issuer.
                                    core.setupAndConnect(StringArgumentType.getString(c, "token"),
                                            issuer != null ? issuer.uuid() : null);
                                    return Command.SINGLE_SUCCESS;
                                }))))
                // Asks for a link code, or confirms one when given.
                .then(LiteralArgumentBuilder.<S>literal("link")
                        .executes(c -> link(platform, c, liveCore.get(), null))
                        .then(RequiredArgumentBuilder.<S, String>argument("code", StringArgumentType.word())
                                .executes(c -> link(platform, c, liveCore.get(),
                                        StringArgumentType.getString(c, "code")))));
        // Compact whisper reply. Console is refused inside {@link #whisper}; players are ungated,
        // matching the whisper commands below.
        root.then(LiteralArgumentBuilder.<S>literal("r")
                .executes(c -> usage(platform, c, "r <message>"))
                .then(RequiredArgumentBuilder.<S, String>argument("message", StringArgumentType.greedyString())
                        .executes(c -> whisper(platform, c, liveCore.get(), "", true))));
        // These manage the whisper opt-out.
        root.then(LiteralArgumentBuilder.<S>literal("whispers")
                .executes(c -> usage(platform, c, "whispers <off|on>"))
                .then(LiteralArgumentBuilder.<S>literal("off")
                        .executes(c -> toggle(platform, c, liveCore.get(), true)))
                .then(LiteralArgumentBuilder.<S>literal("on")
                        .executes(c -> toggle(platform, c, liveCore.get(), false))));
        // Each alias gets its own copy of the subtree, with usage naming that alias, e.g. "w
        // <player> <message>".
        for (String alias : new String[]{"msg", "whisper", "tell", "w"}) {
            String usage = alias + " <player> <message>";
            root.then(LiteralArgumentBuilder.<S>literal(alias)
                    // Partial input shows usage (see class doc).
                    .executes(c -> usage(platform, c, usage))
                    .then(RequiredArgumentBuilder.<S, String>argument("player", StringArgumentType.word())
                            // Completion from the platform's online player names.
                            .suggests((c, builder) -> {
                                for (String name : platform.playerNames(c.getSource())) {
                                    // Case-insensitive prefix match against what has been typed so
                                    // far.
                                    if (name.toLowerCase(Locale.ROOT)
                                            .startsWith(builder.getRemainingLowerCase())) {
                                        builder.suggest(name);
                                    }
                                }
                                return builder.buildFuture();
                            })
                            .executes(c -> usage(platform, c, usage))
                            .then(RequiredArgumentBuilder.<S, String>argument("message",
                                            StringArgumentType.greedyString())
                                    .executes(c -> whisper(platform, c, liveCore.get(),
                                            StringArgumentType.getString(c, "player"), false)))));
        }
        return root;
    }

    /** Bare-{@code /madsi} reply: {@code /madsi <a|b|...>}, restricted to the children the source
     *  can use. */
    private static <S> String rootUsage(CommandContext<S> c) {
        StringJoiner usage = new StringJoiner("|", "/madsi <", ">");
        // For bare /madsi the last parsed node is the root literal, so these are the subcommands.
        // canUse drops those the source lacks permission for.
        for (CommandNode<S> child : c.getNodes().get(c.getNodes().size() - 1).getNode().getChildren()) {
            if (child.canUse(c.getSource())) {
                usage.add(child.getName());
            }
        }
        return usage.toString();
    }

    private static <S> LiteralArgumentBuilder<S> admin(Platform<S> platform, String name, Perm perm,
                                                       Supplier<MadsiCore> liveCore, Run<S> run) {
        // The bare literal runs the body itself; these subcommands take no arguments.
        return LiteralArgumentBuilder.<S>literal(name)
                .requires(s -> platform.permits(s, perm))
                .executes(c -> ready(platform, c, liveCore, core -> run.run(c, core)));
    }

    /** Runs {@code action} against the live core, or answers "Madsi not initialized" when absent. */
    private static <S> int ready(Platform<S> platform, CommandContext<S> c, Supplier<MadsiCore> liveCore,
                                 ToIntFunction<MadsiCore> action) {
        MadsiCore core = liveCore.get();
        // 0 reports failure to Brigadier while still replying.
        return core == null
                ? say(platform, c, Color.RED, "Madsi not initialized", 0)
                : action.applyAsInt(core);
    }

    /** Checks for updates, or downloads the newest build when {@code download} (confirmed). */
    private static <S> int update(Platform<S> platform, CommandContext<S> c, MadsiCore core, boolean download) {
        say(platform, c, Color.YELLOW, download ? "Downloading the newest build..." : "Checking for updates...",
                Command.SINGLE_SUCCESS);
        // Returns success once the check is handed off. The outcome is not reported by this
        // command.
        UpdateChecker.checkAsync(core, true, download);
        return Command.SINGLE_SUCCESS;
    }

    /** Asks the bot for a link code ({@code code} null) or confirms the given one,
     *  passing the player's identity along. */
    private static <S> int link(Platform<S> platform, CommandContext<S> c, MadsiCore core, String code) {
        PlayerRef ref = platform.typedBy(c.getSource());
        // Console is refused before the core is looked at.
        if (ref == null) {
            return say(platform, c, Color.RED, "Only players can link an account.", 0);
        }
        // A missing core is reported as linking being unavailable, not as "Madsi not initialized".
        if (core == null || !core.botSupports("account_link")) {
            return say(platform, c, Color.RED, "In-game linking isn't available right now.", 0);
        }
        // A null code asks for one. A non-null code confirms it.
        core.onLinkRequest(ref.uuid(), ref.name(), code);
        return Command.SINGLE_SUCCESS;
    }

    /** Turns the whisper opt-out on ({@code off}) or back off. Console is refused. */
    private static <S> int toggle(Platform<S> platform, CommandContext<S> c, MadsiCore core, boolean off) {
        PlayerRef ref = platform.typedBy(c.getSource());
        if (ref == null) {
            return say(platform, c, Color.RED, "Only players can turn whispers off.", 0);
        }
        if (core == null || !core.botSupports("whisper_toggle")) {
            return say(platform, c, Color.RED, "Whispers aren't available right now.", 0);
        }
        // off=true is the opt-out ("whispers off").
        core.onWhisperToggle(ref.uuid(), ref.name(), off);
        return Command.SINGLE_SUCCESS;
    }

    /** Sends a whisper to {@code target}, or a reply when {@code reply}. Console is refused; the
     *  core may refuse it when the player whispers too fast. */
    private static <S> int whisper(Platform<S> platform, CommandContext<S> c, MadsiCore core,
                                   String target, boolean reply) {
        PlayerRef ref = platform.typedBy(c.getSource());
        if (ref == null) {
            return say(platform, c, Color.RED, "Only players can whisper.", 0);
        }
        if (core == null || !core.botSupports("whisper")) {
            return say(platform, c, Color.RED, "Whispers aren't available right now.", 0);
        }
        // A reply passes an empty target with reply=true. A false result is read as the player
        // whispering too fast.
        if (!core.onPlayerWhisper(ref.uuid(), ref.name(), target,
                StringArgumentType.getString(c, "message"), reply)) {
            return say(platform, c, Color.RED, "You're whispering too fast. Give it a minute.", 0);
        }
        return Command.SINGLE_SUCCESS;
    }

    /** Replies with a subcommand's usage line when it was reached without its arguments. */
    private static <S> int usage(Platform<S> platform, CommandContext<S> c, String args) {
        return say(platform, c, Color.RED, "Usage: /madsi " + args, 0);
    }

    private static <S> int say(Platform<S> platform, CommandContext<S> c, Color color, String message, int result) {
        // Every reply carries the "[Madsi] " prefix, so callers pass bare text.
        platform.reply(c.getSource(), "[Madsi] " + message, color);
        return result;
    }
}
