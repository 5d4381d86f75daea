// Stand-in for Fabric Loader: the mods loaded on one side, with their versions.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;

public final class FabricLoader {
    private static FabricLoader server;
    /** Set while a simulated client's code runs on the server thread. */
    private static final ThreadLocal<FabricLoader> CLIENT = new ThreadLocal<>();
    private final Path gameDir;
    private final Map<String, String> versions;

    public FabricLoader(Path gameDir, Map<String, String> versions) {
        this.gameDir = gameDir;
        this.versions = versions;
    }

    public static FabricLoader getInstance() {
        FabricLoader client = CLIENT.get();
        return client != null ? client : server;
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

    public Path getGameDir() {
        return gameDir;
    }

    public boolean isModLoaded(String id) {
        return versions.containsKey(id);
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(versions.get(id))
                .map(version -> new ModContainer(new ModContainer.Metadata(new ModContainer.Version(version))));
    }
}
