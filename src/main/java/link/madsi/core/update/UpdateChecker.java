/*
 * Reads a JSON manifest from the core's updates setting on a background task. When the manifest's
 * version is newer than the running one, the task records it and can download the new build into
 * mods as a .pending file. install, called once the server has stopped, turns that file into the
 * real jar. The two static volatile fields carry results from the background task to join notices
 * and to install, and install clears pending so a second call does nothing.
 */
package link.madsi.core.update;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CompletableFuture;

import link.madsi.core.MadsiCore;
import link.madsi.core.RequiredMods;

/** Checks the update manifest ({@code {"version", "url"}}) and installs a newer build at server stop. */
public final class UpdateChecker {

    /**
     * Set once a newer version is seen and never cleared; read when players join.
     */
    private static volatile String available;
    private static volatile Path pending;

    private UpdateChecker() {
    }

    public static String available() {
        return available;
    }

    /** {@code manual} also logs "up to date"; {@code download} fetches a newer build. */
    public static void checkAsync(MadsiCore core, boolean manual, boolean download) {
        // Runs on the common pool so the network never blocks the caller; every failure, including
        // a manifest without version or url, is only logged.
        CompletableFuture.runAsync(() -> {
            try {
                JsonObject manifest;
                try (InputStream in = new URL(core.updates()).openStream()) {
                    manifest = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                }
                String version = manifest.get("version").getAsString();
                // Zero or less means the manifest's build is the same or older, so nothing is
                // recorded.
                if (RequiredMods.compare(version, core.version()) <= 0) {
                    if (manual) {
                        MadsiCore.LOGGER.info("[Madsi] Madsi {} is up to date", core.version());
                    }
                    return;
                }
                available = version;
                MadsiCore.LOGGER.info("[Madsi] Madsi {} is available. Run /madsi update confirm to download it", version);
                if (download) {
                    // Example: version 1.2.0 downloads to mods/madsi-1.2.0.jar.pending.
                    Path target = core.gameDir().resolve("mods").resolve("madsi-" + version + ".jar.pending");
                    Files.createDirectories(target.getParent());
                    try (InputStream in = new URL(manifest.get("url").getAsString()).openStream()) {
                        Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                    }
                    // Set only after the copy finishes, so install never moves a partial download.
                    pending = target;
                    MadsiCore.LOGGER.info("[Madsi] Downloaded {}; it is installed when the server stops", target);
                }
            } catch (Exception e) {
                MadsiCore.LOGGER.warn("[Madsi] Couldn't check for updates: {}", e.toString());
            }
        });
    }

    /** The pending build becomes mods/madsi-<version>.jar, replacing the running jar if that is in mods/. */
    public static void install(Path gameDir) {
        Path build = pending;
        pending = null;
        if (build == null) {
            return;
        }
        try {
            Path mods = gameDir.resolve("mods").toAbsolutePath().normalize();
            // A running copy loaded from a directory isn't a regular file and is never deleted,
            // and neither is a jar outside mods/.
            Path running = Path.of(UpdateChecker.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (Files.isRegularFile(running) && mods.equals(running.getParent())) {
                Files.delete(running);
            }
            String name = build.getFileName().toString();
            // Removes the suffix, so madsi-1.2.0.jar.pending becomes madsi-1.2.0.jar.
            Path installed = mods.resolve(name.substring(0, name.length() - ".pending".length()));
            Files.move(build, installed, StandardCopyOption.REPLACE_EXISTING);
            MadsiCore.LOGGER.info("[Madsi] Installed {}", installed);
        } catch (Exception e) {
            MadsiCore.LOGGER.warn("[Madsi] Couldn't install {}: {}", build, e.toString());
        }
    }
}
