package link.madsi.core.platform;

/** A player as the core addresses them: the string uuid and the name. */
public record PlayerRef(String uuid, String name) {
}
