/*
 * Keeps one WebSocket connection to the gateway named in config/madsi.json, turns game events into
 * small JSON messages sent over it, and applies what the gateway sends back: supported features,
 * required-mod settings, rank prefixes and messages for single players. The constructor reads the
 * settings once. start, reconnect and setupAndConnect open a connection through connect, and close
 * advances the closes counter so callbacks from any earlier attempt are ignored. The socket,
 * status, features and ranks are volatile and always replaced whole, because game threads read
 * them while WebSocket threads write them. Outgoing frames are chained through write, and events
 * sent while no socket is open are dropped.
 */
package link.madsi.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.function.Function;

import link.madsi.core.platform.PlatformAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The live core, one per server start: the gateway connection, the events sent over it and what comes back. */
public final class MadsiCore {

    public static final Logger LOGGER = LoggerFactory.getLogger("madsi");
    /**
     * Pretty printing only shows in the saved settings file; messages go out through
     * JsonObject.toString, which is compact.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /** Whispers a player may send in any minute. */
    private static final int WHISPER_LIMIT = 5;

    private final Path gameDir;
    private final PlatformAdapter platform;
    private final Path configFile;
    /**
     * Shared with the command thread through setupAndConnect, so every read and write of it
     * happens while holding this object's lock.
     */
    private final JsonObject config;
    private final RequiredMods requiredMods = RequiredMods.load();
    private final HttpClient http = HttpClient.newHttpClient();
    /**
     * Per player uuid, the send times of recent whispers, oldest first; guarded by the lock that
     * onPlayerWhisper holds.
     */
    private final Map<String, Deque<Long>> whispers = new HashMap<>();

    /**
     * Non-null only from an accepted onOpen until lost; its identity also lets callbacks tell the
     * current socket from stale ones.
     */
    private volatile WebSocket socket;
    /** Counts closes; an attempt that opens after a close is stale and closes itself. */
    private volatile int closes;
    private volatile String status;
    private volatile Set<String> features = Set.of();
    /**
     * Keyed by player uuid; unlike features, it is kept when the connection is lost.
     */
    private volatile Map<String, String> ranks = Map.of();
    /** WebSocket takes one frame at a time, so each frame waits for the one before. */
    private CompletableFuture<WebSocket> sending = CompletableFuture.completedFuture(null);

    public MadsiCore(Path gameDir, PlatformAdapter platform) {
        this.gameDir = gameDir;
        this.platform = platform;
        this.configFile = gameDir.resolve("config").resolve("madsi.json");
        JsonObject read = new JsonObject();
        // A missing file leaves the object empty, so every setting falls back to its default; a
        // file that can't be read or isn't a JSON object is logged and treated the same way.
        if (Files.exists(configFile)) {
            try {
                read = JsonParser.parseString(Files.readString(configFile)).getAsJsonObject();
            } catch (IOException | RuntimeException e) {
                LOGGER.error("[Madsi] Couldn't read {}, so the defaults apply", configFile, e);
            }
        }
        config = read;
    }

    private synchronized String setting(String key, String fallback) {
        JsonElement value = config.get(key);
        // Numbers and booleans come back as their text; an absent key or an explicit JSON null
        // gives the fallback.
        return value == null || value.isJsonNull() ? fallback : value.getAsString();
    }

    public String updates() {
        return setting("updates", "https://gateway.example/madsi/latest.json");
    }

    public void start() {
        // Does nothing until a token is set.
        connect(null);
    }

    public void shutdown() {
        close("Server stopping");
    }

    public void reconnect() {
        // Closing first moves closes on, so the old socket's late callbacks change nothing.
        close("Reconnecting");
        connect(null);
    }

    /** The issuer (null: console) is told how the new connection went. */
    public void setupAndConnect(String token, String issuerUuid) {
        // The token is kept in memory even when saving fails, so the connection below still uses
        // it.
        synchronized (this) {
            config.addProperty("token", token);
            try {
                Files.createDirectories(configFile.getParent());
                Files.writeString(configFile, GSON.toJson(config));
            } catch (IOException e) {
                LOGGER.error("[Madsi] Couldn't save {}; the token applies until the server restarts", configFile, e);
            }
        }
        close("Reconnecting");
        connect(issuerUuid);
    }

    private void connect(String issuer) {
        String token = setting("token", null);
        // Without a token there is nothing to connect with, and status is left as it was.
        if (token == null) {
            return;
        }
        URI gateway = URI.create(setting("gateway", "wss://gateway.example/madsi"));
        // Example: closes is 3 here; a reconnect before the handshake finishes makes it 4, so
        // onOpen sees 3 != 4 and closes the new socket with "Replaced" without touching socket or
        // status.
        int attempt = closes;
        status = "Connecting to " + gateway.getHost() + "...";
        LOGGER.info("[Madsi] {}", status);
        http.newWebSocketBuilder().header("Authorization", "Bearer " + token).buildAsync(gateway, new WebSocket.Listener() {
            // A text message can arrive in several parts, which are gathered here until the part
            // marked last.
            private final StringBuilder text = new StringBuilder();

            @Override
            public void onOpen(WebSocket ws) {
                if (attempt != closes) {
                    ws.sendClose(WebSocket.NORMAL_CLOSURE, "Replaced");
                    return;
                }
                // Set here, not when buildAsync completes, so the gateway's first messages count.
                socket = ws;
                status = "Connected to " + gateway.getHost();
                LOGGER.info("[Madsi] {}", status);
                if (issuer != null) {
                    platform.tell(issuer, "[Madsi] " + status);
                }
                // The WebSocket delivers nothing until asked, so without this request no gateway
                // message would ever reach onText.
                ws.request(1);
            }

            @Override
            public CompletionStage<?> onText(WebSocket ws, CharSequence part, boolean last) {
                text.append(part);
                if (last) {
                    String whole = text.toString();
                    text.setLength(0);
                    // A whole message from a socket that is no longer current is discarded, but
                    // the buffer is still cleared and the next part still requested.
                    if (ws == socket) {
                        receive(whole);
                    }
                }
                ws.request(1);
                // Returning null marks the part as consumed at once, which is fine because it was
                // already copied into text.
                return null;
            }

            @Override
            public CompletionStage<?> onClose(WebSocket ws, int code, String reason) {
                // Example: code 1000 with an empty reason is recorded as "closed (1000)".
                lost(ws, reason.isEmpty() ? "closed (" + code + ")" : reason);
                return null;
            }

            @Override
            public void onError(WebSocket ws, Throwable error) {
                lost(ws, reason(error));
            }
        }).exceptionally(error -> {
            // Reached when the handshake itself fails, such as a refused connection or a rejected
            // token; a failure from an attempt that a close has since superseded stays quiet.
            if (attempt == closes) {
                status = "Disconnected: " + reason(error);
                LOGGER.warn("[Madsi] Couldn't connect to the gateway: {}", reason(error));
                if (issuer != null) {
                    platform.tell(issuer, "[Madsi] Couldn't connect: " + reason(error));
                }
            }
            return null;
        });
    }

    private static String reason(Throwable error) {
        // Async failures usually arrive wrapped, so one level is unwrapped. Example: a wrapped
        // ConnectException with no message gives "ConnectException".
        Throwable cause = error.getCause() != null ? error.getCause() : error;
        return cause.getMessage() != null ? cause.getMessage() : cause.getClass().getSimpleName();
    }

    private void close(String why) {
        // Advanced first, so any attempt still in flight finds itself stale when it opens.
        closes++;
        WebSocket ws = socket;
        if (ws != null) {
            // Clearing the state before the close frame means the later onClose for this socket
            // finds socket null and leaves this reason as the status.
            lost(ws, why);
            // The close frame waits behind frames already queued, and this call blocks until it is
            // sent; a failure to send it is ignored.
            write(ws, open -> open.sendClose(WebSocket.NORMAL_CLOSURE, why)).exceptionally(e -> null).join();
        }
    }

    private void lost(WebSocket ws, String reason) {
        // Only the current socket may clear state, so errors or closes from replaced sockets do
        // nothing.
        if (ws == socket) {
            socket = null;
            features = Set.of();
            status = "Disconnected: " + reason;
            LOGGER.info("[Madsi] Disconnected from the gateway: {}", reason);
        }
    }

    private void receive(String text) {
        // Any malformed message, including one without a type, is logged and dropped; the
        // connection stays open.
        try {
            JsonObject message = JsonParser.parseString(text).getAsJsonObject();
            switch (message.get("type").getAsString()) {
                case "ready" -> {
                    Set<String> supported = new HashSet<>();
                    message.getAsJsonArray("features").forEach(feature -> supported.add(feature.getAsString()));
                    // Replaces the whole set, so a feature missing from a later ready message
                    // stops counting as supported.
                    features = supported;
                }
                case "required_mods" -> requiredMods.apply(message.get("settings"));
                case "ranks" -> {
                    Map<String, String> read = new HashMap<>();
                    message.getAsJsonObject("ranks").entrySet()
                            .forEach(rank -> read.put(rank.getKey(), rank.getValue().getAsString()));
                    // Replaced whole: a uuid absent from the latest ranks message loses its
                    // prefix.
                    ranks = read;
                }
                case "tell" -> platform.tell(message.get("uuid").getAsString(), message.get("text").getAsString());
                // Unknown types are ignored.
                default -> { }
            }
        } catch (RuntimeException e) {
            LOGGER.warn("[Madsi] Dropped an unreadable gateway message {}: {}", text, e.toString());
        }
    }

    private void send(String type, String uuid, String name, Object... fields) {
        WebSocket ws = socket;
        // Nothing is queued for later: an event that arrives while disconnected is lost.
        if (ws == null) {
            return;
        }
        JsonObject message = new JsonObject();
        message.addProperty("type", type);
        message.addProperty("uuid", uuid);
        message.addProperty("name", name);
        // Fields alternate name and value, so their count must be even. Example: onPlayerJoin
        // sends {"type":"join","uuid":...,"name":...,"address":...,"vanished":false}.
        for (int i = 0; i < fields.length; i += 2) {
            message.add((String) fields[i], GSON.toJsonTree(fields[i + 1]));
        }
        write(ws, open -> open.sendText(message.toString(), true));
    }

    private synchronized CompletableFuture<WebSocket> write(WebSocket ws,
                                                            Function<WebSocket, CompletableFuture<WebSocket>> frame) {
        // Each frame starts only once the previous one completes, and swallowing the previous
        // failure keeps one failed frame from blocking all later ones. The lock makes two callers
        // extend the chain one after the other, never both from the same tail.
        return sending = sending.exceptionally(e -> null).thenCompose(previous -> frame.apply(ws));
    }

    public boolean isConnected() {
        return socket != null;
    }

    public String connectionStatus() {
        // With a token set, this is the latest status text written by connect, onOpen, lost or a
        // failed handshake.
        return setting("token", null) == null ? "Not set up. Run /madsi setup <token>" : status;
    }

    public boolean botSupports(String feature) {
        // Empty until the gateway's ready message arrives, and empty again after the connection is
        // lost.
        return features.contains(feature);
    }

    public void onPlayerJoin(String uuid, String name, String address, boolean vanished) {
        send("join", uuid, name, "address", address, "vanished", vanished);
    }

    public void onPlayerChat(String uuid, String name, String text, boolean emote, boolean vanished) {
        send("chat", uuid, name, "text", text, "emote", emote, "vanished", vanished);
    }

    public void onPlayerLeave(String uuid, String name) {
        send("leave", uuid, name);
    }

    public void onPlayerDeath(String uuid, String name, String message) {
        send("death", uuid, name, "message", message);
    }

    public void onPlayerAdvancement(String uuid, String name, String title, String description, String frame,
                                    String item) {
        send("advancement", uuid, name, "title", title, "description", description, "frame", frame, "item", item);
    }

    public void onLinkRequest(String uuid, String name, String code) {
        send("link", uuid, name, "code", code);
    }

    /** False, sending nothing, when the player whispers too fast. */
    public synchronized boolean onPlayerWhisper(String uuid, String name, String target, String message,
                                                boolean reply) {
        // Example with a limit of 5: whispers at 0, 10, 20, 30 and 40 s pass, and one at 50 s is
        // refused; at 60 s the 0 s entry is exactly 60 000 ms old, so it is dropped and the
        // whisper passes.
        long now = System.currentTimeMillis();
        Deque<Long> sent = whispers.computeIfAbsent(uuid, key -> new ArrayDeque<>());
        while (!sent.isEmpty() && now - sent.peekFirst() >= 60_000) {
            sent.pollFirst();
        }
        if (sent.size() >= WHISPER_LIMIT) {
            return false;
        }
        // Recorded before send, so a whisper made while disconnected still counts and still
        // returns true.
        sent.addLast(now);
        send("whisper", uuid, name, "target", target, "message", message, "reply", reply);
        return true;
    }

    public void onWhisperToggle(String uuid, String name, boolean off) {
        send("whispers", uuid, name, "off", off);
    }

    public void onAnticheatFlag(String uuid, String name, String check, double violations, String verbose) {
        send("flag", uuid, name, "check", check, "violations", violations, "verbose", verbose);
    }

    /** The rank prefix, with {@code &} colour codes, or null. */
    public String rankFor(String uuid) {
        return ranks.get(uuid);
    }

    /** Only the prefix's codes are converted, never the player's text. */
    public void renderRankedChat(String uuid, String name, String text, boolean emote) {
        String prefix = RequiredMods.section(rankFor(uuid));
        // The §r code resets formatting after the prefix, so its colours don't run into the name
        // or text. Example: an emote gives "* <prefix>§r Alice waves", and a normal line gives
        // "<prefix>§r Alice: hi".
        platform.broadcast(emote ? "* " + prefix + "§r " + name + " " + text : prefix + "§r " + name + ": " + text);
    }

    public RequiredMods requiredMods() {
        return requiredMods;
    }

    public String version() {
        // Comes from the platform; UpdateChecker compares it with the manifest's version.
        return platform.version();
    }

    public Path gameDir() {
        return gameDir;
    }
}
