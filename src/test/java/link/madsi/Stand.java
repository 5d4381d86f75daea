package link.madsi;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A game folder, the gateway stand-in and the stand-in server, run as processes the way the README runs them. */
final class Stand implements AutoCloseable {

    final Path dir;
    final Proc gateway;
    Proc server;

    /** {@code settings}: extra fields of config/madsi.json; {@code greeting}: what the gateway sends on connect. */
    Stand(String settings, String... greeting) throws Exception {
        dir = Files.createTempDirectory(Files.createDirectories(Path.of("runs")), "run").toAbsolutePath();
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/madsi.json"), "{\"gateway\": \"ws://localhost:" + port
                + "\", \"updates\": \"" + dir.resolve("latest.json").toUri() + "\"" + settings + "}");
        Files.write(dir.resolve("greeting"), List.of(greeting));
        gateway = new Proc("gateway.Gateway", String.valueOf(port), "secret", "greeting");
        gateway.await("listening");
    }

    Proc start(String... args) throws Exception {
        server = new Proc("net.minecraft.server.Main", args);
        server.await("Done");
        return server;
    }

    /** The next message the gateway received. */
    JsonObject message() throws InterruptedException {
        return JsonParser.parseString(gateway.await("{")).getAsJsonObject();
    }

    @Override
    public void close() {
        gateway.process.destroy();
        if (server != null) {
            server.process.destroy();
        }
    }

    final class Proc {
        final Process process;
        private final PrintWriter in;
        private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();

        Proc(String main, String... args) throws Exception {
            List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                    "-cp", System.getProperty("java.class.path"), main));
            command.addAll(List.of(args));
            process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
            in = new PrintWriter(process.getOutputStream(), true);
            Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(process.getInputStream()))
                    .lines().forEach(lines::add));
            reader.setDaemon(true);
            reader.start();
        }

        Proc type(String... typed) {
            for (String line : typed) {
                in.println(line);
            }
            return this;
        }

        /** Skips to the first line holding {@code text}, and returns it. */
        String await(String text) throws InterruptedException {
            for (String line = lines.poll(10, TimeUnit.SECONDS); line != null; line = lines.poll(10, TimeUnit.SECONDS)) {
                if (line.contains(text)) {
                    return line;
                }
            }
            throw new AssertionError("never printed: " + text);
        }
    }
}
