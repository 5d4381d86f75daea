// Stand-in for Grim's player.
package ac.grim.grimac.api;

import java.util.UUID;

public record GrimUser(UUID getUniqueId, String getName) {
}
