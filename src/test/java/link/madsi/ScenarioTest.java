/*
 * Drives whole runs of the server as separate Java processes. Each scenario file is read line by
 * line, with its @-fields filled in, to start the gateway and the server, type at them, wait for
 * their output and check files. A scenario passes only if every wait succeeds and the server
 * finally exits with code 0. A second test runs the death-message stash in this process. Every run
 * gets a fresh folder and a free port from folder, and every process started is destroyed after
 * each test.
 */
package link.madsi;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.*;
import java.net.ServerSocket;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import link.madsi.fabric.MadsiFabricMod;
import link.madsi.modded.ModdedHooks;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.*;

/**
 * Each file in scenarios/ is one job, run as the README runs it, in a fresh folder whose settings point at the
 * gateway stand-in with its token. Lines: {@code file <name> <text>}; {@code gateway}; {@code start [args]};
 * {@code >}, {@code g>} type at the server, the gateway; {@code <}, {@code g<} await a line holding the text;
 * {@code =}, {@code g=} fail on an earlier line to that receiver or gateway message; {@code has <file> <text|->}.
 * {@code @dir@}, {@code @port@} and {@code @Name@} (a player's uuid) are filled in.
 */
class ScenarioTest {

    private Path dir;
    private int port;
    private final List<Process> processes = new ArrayList<>();

    @TestFactory
    Stream<DynamicTest> scenarios() throws IOException {
        // Sorted so scenarios run in file-name order; the folder is found relative to the working
        // directory.
        return Files.list(Path.of("test-classes", "scenarios")).sorted()
                .map(file -> DynamicTest.dynamicTest(file.getFileName().toString(), () -> run(file)));
    }

    private void run(Path scenario) throws Exception {
        folder();
        Proc server = null;
        Proc gateway = null;
        for (String line : Files.readAllLines(scenario)) {
            // The split keeps everything after the second space in words[2], so a file or has line
            // may hold spaces in its text.
            String[] words = fill(line).split(" ", 3);
            // Example: "> say hi" gives the text "say hi", and a line with one word gives an empty
            // text.
            String text = words.length > 1 ? fill(line).substring(words[0].length() + 1) : "";
            switch (words[0]) {
                // The gateway gets a greeting argument only if an earlier file line created
                // greeting in the run folder, and the run waits until the gateway prints
                // listening.
                case "gateway" -> gateway = new Proc("gateway.Gateway " + port + " secret"
                        + (Files.exists(dir.resolve("greeting")) ? " greeting" : "")).await("listening", null);
                case "start" -> server = new Proc("net.minecraft.server.Main " + text);
                case ">" -> server.in.println(text);
                case "g>" -> gateway.in.println(text);
                case "<" -> server.await(text, null);
                case "g<" -> gateway.await(text, null);
                // The kind is the text up to and including its first colon, so "= Alice: hi" fails
                // on any earlier line starting "Alice:". Text without a colon gives an empty kind,
                // and then any earlier line at all fails.
                case "=" -> server.await(text, text.substring(0, text.indexOf(':') + 1));
                // Any other gateway line starting with { that comes first fails the wait.
                case "g=" -> gateway.await(text, "{");
                case "file" -> file(words[1], words[2]);
                // A - asserts that the file is absent; otherwise the file must contain the text.
                case "has" -> assertTrue(words[2].equals("-") ? !Files.exists(dir.resolve(words[1]))
                        : Files.readString(dir.resolve(words[1])).contains(words[2]), line);
                // Only blank lines and # comments may have an unknown first word.
                default -> assertTrue(line.isBlank() || line.startsWith("#"), line);
            }
        }
        // Every scenario must end with the server shutting itself down within 10 seconds, with
        // exit code 0.
        assertTrue(server.process.waitFor(10, TimeUnit.SECONDS) && server.process.exitValue() == 0);
    }

    /** A death mixin's stash wins for its player only; nothing applies mixins here, so the test stashes. */
    @Test
    void stashedDeathMessages() throws Exception {
        folder();
        Proc gateway = new Proc("gateway.Gateway " + port + " secret").await("listening", null);
        FabricLoader.setServer(new FabricLoader(dir, Map.of("madsi", "1.0.0")));
        new MadsiFabricMod().onInitializeServer();
        MinecraftServer server = new MinecraftServer();
        // Calls each server-started listener registered during initialisation, as the game would
        // once the server is up.
        ServerLifecycleEvents.SERVER_STARTED.listeners().forEach(listener -> listener.accept(server));
        // Waits up to 500 × 20 ms = 10 s for the connection, but goes on either way.
        for (int i = 0; i < 500 && !ModdedHooks.core().isConnected(); i++) {
            Thread.sleep(20);
        }
        ServerPlayer alice = new ServerPlayer(server, "Alice");
        alice.combatTracker = new ServerPlayer.CombatTracker(Component.literal("Alice fell"));
        // Alice dies both times: the first death follows her own stash, and the second follows a
        // stash for Bob only.
        for (ServerPlayer stashed : new ServerPlayer[]{alice, new ServerPlayer(server, "Bob")}) {
            MadsiFabricMod.stashDeathMessage(stashed, "stashed");
            ServerLivingEntityEvents.AFTER_DEATH.listeners().forEach(listener -> listener.accept(alice, null));
        }
        // With { as the kind, any other gateway message in between fails, so the first death must
        // report stashed and the second Alice fell.
        gateway.await("\"message\":\"stashed\"", "{").await("\"message\":\"Alice fell\"", "{");
    }

    @AfterEach
    void end() {
        processes.forEach(Process::destroy);
    }

    private void folder() throws IOException {
        dir = Files.createTempDirectory(Files.createDirectories(Path.of("runs")), "run").toAbsolutePath();
        // Binding port 0 asks the system for a free port, which is closed again at once and handed
        // to the gateway.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // The updates URL points at latest.json inside the run folder, so a scenario's file line
        // can supply the manifest.
        file("config/madsi.json", fill("{\"gateway\": \"ws://localhost:@port@\", \"updates\": \"@dir@latest.json\", "
                + "\"token\": \"secret\"}"));
    }

    private void file(String name, String text) throws IOException {
        Files.createDirectories(dir.resolve(name).getParent());
        Files.writeString(dir.resolve(name), text);
    }

    private String fill(String line) {
        return Pattern.compile("@(\\w+)@").matcher(line).replaceAll(field -> switch (field.group(1)) {
            // An existing directory's URI ends with a slash, so @dir@ can be followed directly by
            // a file name.
            case "dir" -> dir.toUri().toString();
            case "port" -> String.valueOf(port);
            // Any other name becomes the name-based UUID of "OfflinePlayer:" plus that name, so
            // the same name always maps to the same uuid.
            default -> UUID.nameUUIDFromBytes(("OfflinePlayer:" + field.group(1)).getBytes()).toString();
        });
    }

    private final class Proc {
        final Process process;
        final PrintWriter in;
        private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();

        Proc(String command) throws IOException {
            // Starts the same java binary with this test's class path, so the child process runs
            // the same classes.
            List<String> args = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java")
                    .toString(), "-cp", System.getProperty("java.class.path")));
            args.addAll(List.of(command.trim().split(" ")));
            // Runs in the run folder with errors merged into output, so await sees both.
            process = new ProcessBuilder(args).directory(dir.toFile()).redirectErrorStream(true).start();
            processes.add(process);
            in = new PrintWriter(process.getOutputStream(), true);
            // A daemon thread copies output lines into a queue, so await can wait with a timeout
            // and the thread never holds up test shutdown.
            Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(process.getInputStream()))
                    .lines().forEach(lines::add));
            reader.setDaemon(true);
            reader.start();
        }

        Proc await(String text, String kind) throws InterruptedException {
            // Each poll waits up to 10 s, so the limit is on the gap between lines rather than on
            // the whole wait; a quiet 10 s ends with never printed.
            for (String line = lines.poll(10, TimeUnit.SECONDS); line != null; line = lines.poll(10, TimeUnit.SECONDS)) {
                if (line.contains(text)) {
                    return this;
                }
                assertTrue(kind == null || !line.startsWith(kind), "wanted " + text + ", got " + line);
            }
            throw new AssertionError("never printed: " + text);
        }
    }
}
