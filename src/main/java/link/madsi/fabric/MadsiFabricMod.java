package link.madsi.fabric;

import java.lang.reflect.Method;

import link.madsi.core.MadsiCore;
import link.madsi.fabric.mixin.CommandSourceStackAccessor;
import link.madsi.fabric.mixin.ServerCommonPacketListenerImplAccessor;
import link.madsi.grim.GrimRelay;
import link.madsi.modded.ModdedCommands;
import link.madsi.modded.ModdedHooks;

import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.FakePlayer;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.ChatType;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStackTemplate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fabric entry point for the dedicated server. Boots the shared modded hooks, registers the
 * commands, the optional Grim relay and the required-mods check, and wires the game events
 * into the core once the server has started.
 */
public class MadsiFabricMod implements DedicatedServerModInitializer {

    public static final String MOD_ID = "madsi";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Fabric listeners cannot be unregistered, so this keeps the game events from being registered
     * twice if the server start fires again.
     */
    private boolean handlersRegistered;

    @Override
    public void onInitializeServer() {
        LOGGER.info("[Madsi] Initializing...");

        ModdedHooks.boot(
                FabricLoader.getInstance().getGameDir(),
                FakePlayer.class,
                // The source behind a command stack, read through this mod's accessor mixin.
                (source) -> source instanceof CommandSourceStackAccessor mixin ? mixin.madsi$source() : null,
                // The vanish mod is optional, so its API is looked up by name.
                FabricLoader.getInstance().isModLoaded("vanish")
                        ? ModdedHooks.vanishCheck("me.drex.vanish.api.VanishAPI", Entity.class) : null);

        // Resolved once at init, before commands register, so every command shares the same
        // permission lookup.
        ModdedCommands.Permits permits = permissionsApi();

        CommandRegistrationCallback.EVENT.register(
                (dispatcher, registryAccess, environment) -> ModdedCommands.register(dispatcher, permits));

        // Grim is optional; an older Grim without the expected API fails to link here.
        if (FabricLoader.getInstance().isModLoaded("grimac")) {
            try {
                // The mod's own container is always present while it runs. Only linkage failures
                // are caught; any other error from the hook still propagates.
                GrimRelay.hook(FabricLoader.getInstance().getModContainer(MOD_ID).orElseThrow(),
                        ModdedHooks::core, (uuid, text) -> { });
            } catch (LinkageError e) {
                LOGGER.warn("[Madsi] This Grim is too old for Madsi to relay its flags: {}", e.toString());
            }
        }

        // Payload registration and the configuration-phase check for required client mods.
        RequiredModsNet.registerServer();

        ServerLifecycleEvents.SERVER_STARTED.register(this::onServerStarted);
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> ModdedHooks.stopping());
        ServerLifecycleEvents.SERVER_STOPPED.register(server ->
                ModdedHooks.stopped(FabricLoader.getInstance().getGameDir()));

        LOGGER.info("[Madsi] Initialized successfully");
    }

    /** Looks up the fabric-permissions-api {@code check(source, node, fallback)} method by
     *  reflection, so the API is not needed at compile time. Without it the fallback answers. */
    private static ModdedCommands.Permits permissionsApi() {
        try {
            Class<?> api = Class.forName("me.lucko.fabric.api.permissions.v0.Permissions");
            // The first matching overload wins. The first parameter may be a supertype of
            // CommandSourceStack, so an overload taking a broader source type also matches.
            for (Method check : api.getMethods()) {
                Class<?>[] args = check.getParameterTypes();
                if (check.getName().equals("check") && args.length == 3
                        && args[0].isAssignableFrom(CommandSourceStack.class)
                        && args[1] == String.class && args[2] == boolean.class) {
                    return (source, node, fallback) -> {
                        try {
                            // Static method, so there is no receiver. An exception thrown inside
                            // check arrives as InvocationTargetException and also yields the
                            // fallback.
                            return (boolean) check.invoke(null, source, node, fallback);
                        } catch (ReflectiveOperationException e) {
                            return fallback;
                        }
                    };
                }
            }
        } catch (ClassNotFoundException | LinkageError noApi) {
            // Permissions API not installed: the fallback answers alone.
        }
        return (source, node, fallback) -> fallback;
    }

    private void onServerStarted(MinecraftServer server) {
        if (!handlersRegistered) {
            registerEvents();
            handlersRegistered = true;
        }
        // Runs on every start, unlike the one-time event registration above.
        ModdedHooks.started(server, new FabricPlatformAdapter(server));
    }

    private void registerEvents() {
        // Runs after the default phase. Ranked chat is rendered by Madsi itself, so the
        // vanilla message is cancelled.
        Identifier late = Identifier.fromNamespaceAndPath(MOD_ID, "late");
        // Makes the default phase run before "late", so default-phase listeners get the chance to
        // cancel the message first.
        ServerMessageEvents.ALLOW_CHAT_MESSAGE.addPhaseOrdering(Event.DEFAULT_PHASE, late);
        ServerMessageEvents.ALLOW_CHAT_MESSAGE.register(late,
                (message, sender, params) -> {
                    // With no core or no rank, the vanilla message goes through and is reported by
                    // CHAT_MESSAGE below.
                    if (ModdedHooks.core() == null) return true;
                    String uuid = sender.getStringUUID();
                    if (ModdedHooks.core().rankFor(uuid) == null) return true;

                    String name = sender.getName().getString();
                    String text = message.decoratedContent().getString();
                    // A cancelled message never reaches CHAT_MESSAGE, so ranked chat is reported
                    // here instead. Each message is reported exactly once.
                    ModdedHooks.core().onPlayerChat(uuid, name, text, false, ModdedHooks.isVanished(sender));
                    ModdedHooks.core().renderRankedChat(uuid, name, text, false);
                    return false;
                });

        ServerMessageEvents.CHAT_MESSAGE.register(
                (message, sender, params) -> {
                    if (ModdedHooks.core() == null) return;
                    ModdedHooks.core().onPlayerChat(
                            sender.getStringUUID(), sender.getName().getString(),
                            message.decoratedContent().getString(), false, ModdedHooks.isVanished(sender));
                });

        // Of the command messages, only emotes are reported as chat.
        ServerMessageEvents.COMMAND_MESSAGE.register(
                (message, commandSource, params) -> {
                    if (ModdedHooks.core() == null) return;
                    if (!params.chatType().is(ChatType.EMOTE_COMMAND)) return;
                    // Null when no player typed the command; such emotes are skipped.
                    ServerPlayer sender = ModdedHooks.typedBy(commandSource);
                    if (sender == null) return;
                    ModdedHooks.core().onPlayerChat(
                            sender.getStringUUID(), sender.getName().getString(),
                            message.decoratedContent().getString(), true, ModdedHooks.isVanished(sender));
                });

        ServerPlayConnectionEvents.JOIN.register(
                (handler, sender, server) -> ModdedHooks.joined(handler.player,
                        handler instanceof ServerCommonPacketListenerImplAccessor mixin
                                ? mixin.madsi$connection() : null));

        ServerPlayConnectionEvents.DISCONNECT.register(
                (handler, server) -> {
                    if (ModdedHooks.core() == null) return;
                    ServerPlayer player = handler.player;
                    ModdedHooks.core().onPlayerLeave(player.getStringUUID(), player.getName().getString());
                });

        // Only player deaths are reported.
        ServerLivingEntityEvents.AFTER_DEATH.register(
                (entity, source) -> {
                    if (ModdedHooks.core() == null || !(entity instanceof ServerPlayer player)) return;
                    // Taken before the bot check so the stash is cleared even when the death is
                    // not reported.
                    String deathMessage = takeDeathMessage(player);
                    if (ModdedHooks.isBot(player)) return;
                    ModdedHooks.core().onPlayerDeath(
                            player.getStringUUID(), player.getName().getString(),
                            deathMessage != null ? deathMessage : player.getCombatTracker().getDeathMessage().getString());
                });
    }

    /**
     * A death message stashed for the next death event. It is read once and cleared; if the
     * player who dies is not the stashed one, the death event falls back to the combat tracker.
     */
    private static ServerPlayer pendingDeathPlayer;
    private static String pendingDeathMessage;

    public static void stashDeathMessage(ServerPlayer player, String message) {
        pendingDeathPlayer = player;
        pendingDeathMessage = message;
    }

    private static String takeDeathMessage(ServerPlayer player) {
        // Identity comparison. A stash left for another player is discarded rather than carried to
        // a later death.
        String localized = pendingDeathPlayer == player ? pendingDeathMessage : null;
        pendingDeathPlayer = null;
        pendingDeathMessage = null;
        return localized;
    }

    /** Reports an advancement with its title, description, frame and icon item; bots are skipped. */
    public static void onAdvancement(ServerPlayer player, DisplayInfo display) {
        MadsiCore core = ModdedHooks.core();
        if (core == null || ModdedHooks.isBot(player)) return;

        ItemStackTemplate icon = display.icon();
        String title = display.title().getString();
        String description = display.description().getString();
        // Enum constant name, lowercased below, so GOAL is reported as "goal".
        String frame = display.type().name();
        // Registry key of the icon item, for example "minecraft:diamond".
        String item = BuiltInRegistries.ITEM.getKey(icon.item().value()).toString();

        core.onPlayerAdvancement(player.getStringUUID(), player.getName().getString(),
                title, description, frame.toLowerCase(), item);
    }
}
