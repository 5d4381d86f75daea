package link.madsi.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The dashboard's required-client-mods list, and the verdict on each player. Clients answer a
 * batched plugin-channel query with the versions of the listed mods and this class does the rest.
 * <p>
 * An empty list means nothing is checked at all. This class only displays the wording it is given,
 * falling back from a mod's own wording to the list-wide wording.
 * <p>
 * No Minecraft types here; callers feed it the player's channel bytes and act on the verdict.
 */
public final class RequiredMods {

    private static final Logger LOGGER = LoggerFactory.getLogger("madsi");
    /**
     * Pretty-printed with nulls kept, so the saved file keeps JSON null fields the dashboard sent
     * rather than dropping them.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().serializeNulls().create();
    private static final Path FILE = Path.of("config", "madsi-required-mods.json");

    /** The two plugin channels: the server's query and the client's report. */
    public static final String CHECK_CHANNEL = "madsi:mod_check";
    public static final String REPORT_CHANNEL = "madsi:mod_report";

    /** How long to wait for a client's report before going on without it. */
    public static final long REPLY_TIMEOUT_MS = 10000;

    /** One required mod, as the dashboard sends it. */
    record Mod(String id, String name, String version, boolean exact, String link, String missing, String outdated) {}

    /** The whole list. Immutable; replaced wholesale by the dashboard's sync. */
    private record Settings(List<Mod> mods, String header, String footer,
                            String missing, String outdated, String unknownClient) {}

    private final Path file;
    /**
     * Swapped whole by apply. Readers copy it to a local once, so a single call never mixes two
     * lists.
     */
    private volatile Settings settings;

    RequiredMods(Path file) {
        this.file = file;
        if (Files.exists(file)) {
            try {
                // Any read or parse failure leaves settings null, which means inactive, not a
                // partial list.
                settings = parse(JsonParser.parseString(Files.readString(file)));
            } catch (IOException | RuntimeException e) {
                LOGGER.error("[Madsi] Couldn't read {}, so no client mods are checked until the dashboard syncs", file, e);
            }
        }
    }

    public static RequiredMods load() {
        return new RequiredMods(FILE);
    }

    /** True once the dashboard has pushed a non-empty list. */
    public boolean active() {
        Settings current = settings;
        return current != null && !current.mods.isEmpty();
    }

    /**
     * Applies the dashboard's list. {@code null} (or an empty list) turns checking off. Idempotent:
     * an identical payload is ignored.
     */
    void apply(JsonElement settings) {
        // An empty "mods" array still parses to a Settings. It is kept and persisted, while
        // active() reports false for it.
        Settings parsed = settings == null || settings.isJsonNull() ? null : parse(settings);
        // Record equality compares the copied lists element by element, so a resent identical
        // payload skips the disk write.
        if (Objects.equals(parsed, this.settings)) {
            return;
        }
        // Assigned before persisting, so a failed write still leaves the new list in effect.
        this.settings = parsed;
        // Persist atomically so the dashboard's last word survives restarts. Losing the write just
        // means the list lasts until the server restarts.
        try {
            if (parsed == null) {
                Files.deleteIfExists(file);
            } else {
                Files.createDirectories(file.getParent());
                // Same directory as the target, e.g. "madsi-required-mods.json.tmp", so
                // ATOMIC_MOVE can be a plain rename.
                Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
                // Writes the payload as received, not the parsed record, so the next load runs the
                // same lenient parse again.
                Files.writeString(tmp, GSON.toJson(settings));
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            }
        } catch (IOException e) {
            LOGGER.error("[Madsi] Couldn't write {}; the new list applies until the server restarts", file, e);
        }
        LOGGER.info("[Madsi] Required client mods: {}",
                parsed != null && !parsed.mods.isEmpty()
                ? String.join(", ", parsed.mods.stream().map(Mod::id).toList())
                : "none");
    }

    private static Settings parse(JsonElement json) {
        // A root without a "mods" array throws here. In apply that propagates before the current
        // list is touched.
        JsonObject root = json.getAsJsonObject();
        List<Mod> mods = new ArrayList<>();
        // Lenient parse: unknown fields are ignored and missing text fields become "".
        for (JsonElement element : root.getAsJsonArray("mods")) {
            JsonObject mod = element.getAsJsonObject();
            // An absent "exact" means "this version or newer".
            mods.add(new Mod(str(mod, "id"), str(mod, "name"), str(mod, "version"),
                    mod.has("exact") && mod.get("exact").getAsBoolean(),
                    str(mod, "link"), str(mod, "missing"), str(mod, "outdated")));
        }
        return new Settings(List.copyOf(mods),
                str(root, "header"), str(root, "footer"),
                str(root, "missing"), str(root, "outdated"), str(root, "unknownClient"));
    }

    /** A field as a string, defaulting to {@code ""} when the key is absent or JSON null. */
    private static String str(JsonObject object, String key) {
        JsonElement element = object.get(key);
        // An object or array value throws rather than defaulting.
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    /** The channel payload that starts a check: the ids to ask about. */
    public byte[] query() {
        JsonArray ids = new JsonArray();
        Settings current = settings;
        if (current != null) {
            // Example payload: {"ids":["a","b"]}. With no list it is {"ids":[]}.
            current.mods.forEach(mod -> ids.add(mod.id));
        }
        JsonObject payload = new JsonObject();
        payload.add("ids", ids);
        return payload.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Bounds the lookups a single server query can make a client do.
     */
    private static final int MAX_IDS = 64;

    /**
     * Builds the client's answer from the version lookup {@code version} (mod id to version, or
     * {@code null} when the mod is absent). Only the first {@value #MAX_IDS} ids are answered.
     */
    public static byte[] answer(byte[] query, Function<String, String> version) {
        JsonObject versions = new JsonObject();
        // Unlike parseReport, nothing is caught here: a malformed query throws to the caller.
        JsonArray ids = JsonParser.parseString(new String(query, StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonArray("ids");
        for (int i = 0; i < Math.min(ids.size(), MAX_IDS); i++) {
            String id = ids.get(i).getAsString();
            String found = version.apply(id);
            // Absent mods are sent as JSON null, e.g. {"mods":{"a":"1.2.0","b":null}}. A repeated
            // id keeps one key.
            versions.add(id, found == null ? JsonNull.INSTANCE : new JsonPrimitive(found));
        }
        JsonObject payload = new JsonObject();
        payload.add("mods", versions);
        return payload.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Parses a client's report into {@code id -> version-or-null}. {@code null} when the payload is
     * malformed.
     */
    public static Map<String, String> parseReport(byte[] payload) {
        try {
            // A missing "mods" object or a non-string value fails the whole report, giving null
            // rather than a partial map.
            JsonObject mods = JsonParser.parseString(new String(payload, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("mods");
            Map<String, String> result = new HashMap<>();
            mods.entrySet().forEach(entry -> result.put(entry.getKey(),
                    entry.getValue().isJsonNull() ? null : clip(entry.getValue().getAsString())));
            return result;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Reports carry untrusted client text: strip control/format characters and bound the length. */
    private static String clip(String version) {
        // Drops ASCII control characters, § and &, so reported text cannot start its own formatting
        // code in the kick message, where & codes become § codes.
        String clean = version.replaceAll("[\\p{Cntrl}\u00a7&]", "");
        // Cut after stripping, so the result is at most 64 visible characters.
        return clean.length() > 64 ? clean.substring(0, 64) : clean;
    }

    /**
     * The kick message for a report, or {@code null} when the player passes. {@code version} is the
     * reported id-to-version map (a missing key means the mod isn't installed).
     */
    public String verdict(Map<String, String> version) {
        Settings current = settings;
        if (current == null) {
            return null;
        }
        List<String> lines = new ArrayList<>();
        for (Mod mod : current.mods) {
            // A missing key and a JSON null both count as not installed.
            String have = version.get(mod.id);
            // Exact still goes through compare, so "1.2" equals "1.2.0" and "+build" suffixes are
            // ignored.
            boolean ok = have != null && (mod.exact
                    ? compare(have, mod.version) == 0
                    : compare(have, mod.version) >= 0);
            if (ok) {
                continue;
            }
            // A blank per-mod wording falls back to the list-wide one.
            String template = have == null
                    ? or(mod.missing, current.missing)
                    : or(mod.outdated, current.outdated);
            // Example: need "0.6.10 or newer". stripTrailing trims what an empty {have} or {link}
            // leaves at the end of a line.
            lines.add(fill(template, Map.of(
                    "mod", mod.name, "id", mod.id,
                    "have", have == null ? "" : have,
                    "need", mod.exact ? mod.version : mod.version + " or newer",
                    "link", mod.link)).stripTrailing());
        }
        if (lines.isEmpty()) {
            return null;
        }
        // Header and footer are added only when something failed. Blank ones vanish in the filter
        // below, along with blank mod lines.
        lines.add(0, current.header);
        lines.add(current.footer);
        // Colors are converted after filling, so & codes in the wording become § codes.
        return section(String.join("\n",
                lines.stream().filter(line -> !line.isBlank()).toList()));
    }

    /**
     * The kick message for a player who never answered. {@code {link}} is the first non-empty link
     * in the list.
     */
    public String unknownClient() {
        Settings current = settings;
        if (current == null) {
            // Returns "" rather than null here, unlike verdict.
            return "";
        }
        String link = current.mods.stream().map(Mod::link).filter(l -> !l.isEmpty()).findFirst().orElse("");
        return section(fill(current.unknownClient,
                Map.of("mods", String.join(", ", current.mods.stream().map(Mod::name).toList()),
                        "link", link)));
    }

    /**
     * The staff-notify detail for a report: the given ids, in order, each {@code
     * id=version-or-missing}. Unlike {@link #verdict} this lists every mod, passing or not.
     */
    public static String summary(Map<String, String> version, List<String> ids) {
        Map<String, String> summary = new LinkedHashMap<>();
        for (String id : ids) {
            // Absent and null both print as "missing". Example: {a=1.2.0, b=missing}, in ids
            // order.
            summary.put(id, version.get(id) == null ? "missing" : version.get(id));
        }
        return summary.toString();
    }

    /** The required mod ids, in list order. */
    public List<String> ids() {
        Settings current = settings;
        return current == null ? List.of() : current.mods.stream().map(Mod::id).toList();
    }

    private static String or(String value, String fallback) {
        // Whitespace-only wording counts as unset.
        return value.isBlank() ? fallback : value;
    }

    /**
     * Only word-character names match. An unknown placeholder like {foo} is left as written.
     */
    private static final java.util.regex.Pattern VAR = java.util.regex.Pattern.compile("\\{(\\w+)}");

    private static String fill(String template, Map<String, String> values) {
        java.util.regex.Matcher matcher = VAR.matcher(template);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            // quoteReplacement keeps a $ or \ in a value literal instead of being read as a group
            // reference.
            matcher.appendReplacement(out, java.util.regex.Matcher.quoteReplacement(
                    values.getOrDefault(matcher.group(1), matcher.group())));
        }
        return matcher.appendTail(out).toString();
    }

    /** Turns {@code &c}-style color codes into section-sign codes. */
    static String section(String text) {
        // Example: "&c" becomes "§c". Only 0-9, a-f, k-o and r match, in either case, so "&z"
        // stays.
        return text.replaceAll("&([0-9a-fk-orA-FK-OR])", "§$1");
    }

    /**
     * SemVer-ish comparison: numeric dot-segments compare numerically (so {@code 0.6.10 > 0.6.9}),
     * build metadata (anything after {@code +}) is ignored, and pre-release sorts below its release.
     */
    public static int compare(String a, String b) {
        // Example: "1.2.0-beta.1+abc" gives release "1.2.0" and pre-release "beta.1". Only the
        // first '-' splits, so "rc-2" stays whole.
        String[] pa = a.trim().split("\\+", 2)[0].split("-", 2);
        String[] pb = b.trim().split("\\+", 2)[0].split("-", 2);
        int result = dotted(pa[0], pb[0]);
        if (result != 0 || pa.length == 1 && pb.length == 1) {
            return result;
        }
        if (pa.length == 1 || pb.length == 1) {
            // The side without a pre-release has length 1 and wins, e.g. "1.0" > "1.0-rc1".
            return Integer.compare(pb.length, pa.length);
        }
        return dotted(pa[1], pb[1]);
    }

    private static int dotted(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            // Missing segments count as 0, so "1.2" equals "1.2.0".
            String sa = i < pa.length ? pa[i] : "0";
            String sb = i < pb.length ? pb[i] : "0";
            boolean na = sa.matches("\\d+");
            boolean nb = sb.matches("\\d+");
            // BigInteger handles digit runs of any length, and "01" equals "1". A numeric segment
            // outranks a non-numeric one. Two non-numeric segments compare by string.
            int cmp = na && nb ? new java.math.BigInteger(sa).compareTo(new java.math.BigInteger(sb))
                            : na != nb ? (na ? 1 : -1) : sa.compareTo(sb);
            if (cmp != 0) {
                return cmp;
            }
        }
        return 0;
    }
}
