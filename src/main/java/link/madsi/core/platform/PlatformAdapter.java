/*
 * Lets the core message players and read the mod's version without knowing which loader runs it;
 * each platform supplies one implementation.
 */
package link.madsi.core.platform;

/** What the core needs of the game. Every call may come from any thread. */
public interface PlatformAdapter {

    void broadcast(String message);

    /** Sends a message to one player; ignored when that player is offline. */
    void tell(String uuid, String message);

    String version();
}
