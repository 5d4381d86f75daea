// Stand-in for Fabric Loader: the mods loaded on one side, with their versions.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.*;

public record FabricLoader(Path getGameDir, Map<String, String> versions) {
    private static FabricLoader server;
    /** Set while a simulated client's code runs on the server thread. */
    private static final ThreadLocal<FabricLoader> CLIENT = new ThreadLocal<>();

    public static FabricLoader getInstance() {
        // Gives the thread's client loader when one is set, while Fabric has one loader per
        // process.
        return CLIENT.get() != null ? CLIENT.get() : server;
    }

    public static void setServer(FabricLoader loader) {
        server = loader;
    }

    public void runAsClient(Runnable code) {
        CLIENT.set(this);
        try {
            code.run();
        } finally {
            CLIENT.remove();
        }
    }

    public boolean isModLoaded(String id) {
        return versions.containsKey(id);
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(versions.get(id)).map(version -> new ModContainer(new Metadata(new Version(version))));
    }

    public record ModContainer(Metadata getMetadata) {
    }

    public record Metadata(Version getVersion) {
    }

    public record Version(String getFriendlyString) {
    }
}
