// Stand-in for Minecraft's chat types.
package net.minecraft.network.chat;

public record ChatType(String name) {
    public static final ChatType CHAT = new ChatType("chat");
    public static final ChatType EMOTE_COMMAND = new ChatType("emote_command");

    public boolean is(ChatType type) {
        return equals(type);
    }

    public record Bound(ChatType chatType) {
    }
}
