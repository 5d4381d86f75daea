// Stand-in for the Minecraft dedicated server: starts this mod, runs console lines.
package net.minecraft.server;

import ac.grim.grimac.api.event.events.FlagEvent;

import com.google.gson.*;
import com.mojang.brigadier.CommandDispatcher;

import java.io.*;
import java.nio.file.Path;
import java.util.*;

import link.madsi.fabric.MadsiFabricMod;

import me.drex.vanish.api.VanishAPI;
import me.lucko.fabric.api.permissions.v0.Permissions;

import net.fabricmc.api.*;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.FakePlayer;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.*;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.*;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.*;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.item.ItemStackTemplate;

public final class Main {
    private static final Path GAME_DIR = Path.of("").toAbsolutePath();
    private static final MinecraftServer SERVER = new MinecraftServer();
    private static final CommandDispatcher<CommandSourceStack> DISPATCHER = new CommandDispatcher<>();
    private static final Map<String, Double> VIOLATIONS = new HashMap<>();
    private static boolean running = true;

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        JsonObject mod = JsonParser.parseReader(new InputStreamReader(Main.class.getResourceAsStream("/fabric.mod.json")))
                .getAsJsonObject();
        Map<String, String> mods = new HashMap<>(Map.of(mod.get("id").getAsString(), mod.get("version").getAsString()));
        if (args.length == 2 && args[0].equals("--mods")) {
            for (String id : args[1].split(",")) {
                // Extra mods are only recorded by id at version 1.0.0; unlike Fabric Loader, no
                // code of theirs is loaded.
                mods.put(id, "1.0.0");
            }
        }
        FabricLoader.setServer(new FabricLoader(GAME_DIR, mods));
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        // Entrypoints come from this mod's fabric.mod.json alone, where Fabric Loader gathers
        // those of every mod.
        for (JsonElement entry : entrypoints.getAsJsonArray("server")) {
            ((DedicatedServerModInitializer) Class.forName(entry.getAsString()).getConstructor().newInstance())
                    .onInitializeServer();
        }
        // One client entrypoint serves every simulated client; each runs with its own mod list.
        for (JsonElement entry : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) Class.forName(entry.getAsString()).getConstructor().newInstance()).onInitializeClient();
        }
        // Registry access and environment are passed as null; Fabric passes real values.
        CommandRegistrationCallback.EVENT.listeners().forEach(listener -> listener.register(DISPATCHER, null, null));
        ServerLifecycleEvents.SERVER_STARTED.listeners().forEach(listener -> listener.accept(SERVER));
        Thread console = new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in)).lines().forEach(line -> SERVER.execute(() -> console(line)));
            SERVER.execute(Main::stop);
        });
        console.setDaemon(true);
        console.start();
        System.out.println("Done");
        while (running) {
            try {
                SERVER.nextTask().run();
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
        }
    }

    private static void console(String line) {
        String[] words = line.split(" ", 3);
        String rest = words.length > 2 ? words[2] : "";
        switch (words[0]) {
            case "as" -> command(player(words[1]).createCommandSourceStack(), rest);
            case "tab" -> DISPATCHER.getCompletionSuggestions(rest, player(words[1]).createCommandSourceStack())
                    .thenAccept(names -> System.out.println("suggestions: " + names));
            case "connect" -> connect(words[1], rest);
            case "leave" -> {
                ServerPlayer player = player(words[1]);
                SERVER.getPlayerList().players.remove(player);
                ServerPlayConnectionEvents.DISCONNECT.listeners().forEach(listener -> listener.accept(player.connection, SERVER));
            }
            case "op" -> SERVER.ops.put(words[1], Integer.parseInt(rest));
            case "perm" -> Permissions.set(player(words[1]), rest.split(" ")[0], Boolean.parseBoolean(rest.split(" ")[1]));
            case "chat" -> chat(player(words[1]), rest);
            case "me" -> emote(player(words[1]), rest);
            case "die" -> die(player(words[1]), rest);
            case "advance" -> advance(player(words[1]), rest.split(" ", 3));
            case "vanish" -> VanishAPI.toggle(player(words[1]));
            case "bot" -> join(new FakePlayer(SERVER, words[1]), null);
            case "flag" -> flag(player(words[1]), rest.split(" ", 2));
            case "stop" -> stop();
            default -> command(SERVER.createCommandSourceStack(), line);
        }
    }

    private static ServerPlayer player(String name) {
        return SERVER.getPlayerList().players.stream().filter(player -> player.getName().getString().equals(name))
                .findFirst().orElseThrow(() -> new IllegalStateException("no player named " + name));
    }

    private static void command(CommandSourceStack source, String command) {
        try {
            DISPATCHER.execute(command, source);
        } catch (IllegalArgumentException e) {
            source.sendSystemMessage(Component.literal(e.getMessage()).withStyle(ChatFormatting.RED));
        }
    }

    private static void connect(String name, String modList) {
        Map<String, String> clientMods = new HashMap<>();
        Arrays.stream(modList.split(" ")).map(mod -> mod.split("=", 2)).filter(mod -> mod.length == 2)
                .forEach(mod -> clientMods.put(mod[0], mod[1]));
        Connection connection = new Connection(new FabricLoader(GAME_DIR, clientMods));
        ServerPlayer player = new ServerPlayer(SERVER, name);
        var handler = new ServerConfigurationPacketListenerImpl(SERVER, connection,
                new NameAndId.GameProfile(player.getUUID(), name), () -> join(player, connection));
        ServerConfigurationConnectionEvents.BEFORE_CONFIGURE.listeners().forEach(listener -> listener.accept(handler, SERVER));
        handler.startNextTask();
    }

    private static void join(ServerPlayer player, Connection connection) {
        player.connection = new ServerGamePacketListenerImpl.Accessible(connection, player);
        SERVER.getPlayerList().players.add(player);
        System.out.println(player.getName().getString() + " joined the game");
        // The packet sender is null here, where Fabric gives listeners a working sender.
        ServerPlayConnectionEvents.JOIN.listeners().forEach(listener -> listener.onPlayReady(player.connection, null, SERVER));
    }

    private static void chat(ServerPlayer player, String text) {
        PlayerChatMessage message = new PlayerChatMessage(Component.literal(text));
        ChatType.Bound params = new ChatType.Bound(ChatType.CHAT);
        if (ServerMessageEvents.ALLOW_CHAT_MESSAGE.listeners().stream()
                .allMatch(listener -> listener.allowChatMessage(message, player, params))) {
            say("<" + player.getName().getString() + "> " + text);
            ServerMessageEvents.CHAT_MESSAGE.listeners().forEach(listener -> listener.onChatMessage(message, player, params));
        }
    }

    private static void emote(ServerPlayer player, String text) {
        say("* " + player.getName().getString() + " " + text);
        ServerMessageEvents.COMMAND_MESSAGE.listeners().forEach(listener -> listener.onCommandMessage(
                new PlayerChatMessage(Component.literal(text)), player.createCommandSourceStack(),
                new ChatType.Bound(ChatType.EMOTE_COMMAND)));
    }

    private static void die(ServerPlayer player, String deathMessage) {
        player.combatTracker = new ServerPlayer.CombatTracker(Component.literal(deathMessage));
        say(deathMessage);
        // The damage source is null; Minecraft passes the one that killed the entity.
        ServerLivingEntityEvents.AFTER_DEATH.listeners().forEach(listener -> listener.accept(player, null));
    }

    /** {@code <frame> <item> <title> | <description>}: what the advancement mixin would report. */
    private static void advance(ServerPlayer player, String[] words) {
        String[] text = words[2].split(" \\| ", 2);
        var item = new ItemStackTemplate.Holder(new ItemStackTemplate.Item(Identifier.parse(words[1])));
        MadsiFabricMod.onAdvancement(player, new DisplayInfo(new ItemStackTemplate(item), Component.literal(text[0]),
                Component.literal(text[1]), DisplayInfo.Frame.valueOf(words[0].toUpperCase(Locale.ROOT)), true));
    }

    private static void flag(ServerPlayer player, String[] words) {
        double violations = VIOLATIONS.merge(player.getStringUUID() + words[0], 1.0, Double::sum);
        FlagEvent.CHANNEL.fire(new FlagEvent.User(player.getUUID(), player.getName().getString()),
                new FlagEvent.Check(words[0], violations), words[1]);
    }

    private static void say(String text) {
        SERVER.getPlayerList().broadcastSystemMessage(Component.literal(text), false);
    }

    private static void stop() {
        // Stopping and stopped fire back to back, with no shutdown work between them as in
        // Minecraft.
        ServerLifecycleEvents.SERVER_STOPPING.listeners().forEach(listener -> listener.accept(SERVER));
        ServerLifecycleEvents.SERVER_STOPPED.listeners().forEach(listener -> listener.accept(SERVER));
        System.out.println("Stopped");
        running = false;
    }
}
