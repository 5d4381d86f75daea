// Stand-in for Minecraft's chat types.
package net.minecraft.network.chat;

public enum ChatType {
    CHAT, EMOTE_COMMAND;

    public boolean is(ChatType type) {
        return this == type;
    }

    public record Bound(ChatType chatType) {
    }
}
