// Stand-in for Fabric API's chat events.
package net.fabricmc.fabric.api.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.server.level.ServerPlayer;

public final class ServerMessageEvents {
    /** The first listener that answers false cancels the message. */
    public static final Event<AllowChatMessage> ALLOW_CHAT_MESSAGE = new Event<>();
    public static final Event<ChatMessage> CHAT_MESSAGE = new Event<>();
    public static final Event<CommandMessage> COMMAND_MESSAGE = new Event<>();

    private ServerMessageEvents() {
    }

    public interface AllowChatMessage {
        boolean allowChatMessage(PlayerChatMessage message, ServerPlayer sender, ChatType.Bound params);
    }

    public interface ChatMessage {
        void onChatMessage(PlayerChatMessage message, ServerPlayer sender, ChatType.Bound params);
    }

    public interface CommandMessage {
        void onCommandMessage(PlayerChatMessage message, CommandSourceStack source, ChatType.Bound params);
    }
}
