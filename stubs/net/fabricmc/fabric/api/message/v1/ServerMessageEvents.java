// Stand-in for Fabric API's chat events.
package net.fabricmc.fabric.api.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.*;
import net.minecraft.server.level.ServerPlayer;

public interface ServerMessageEvents {
    Event<AllowChatMessage> ALLOW_CHAT_MESSAGE = new Event<>();
    Event<ChatMessage> CHAT_MESSAGE = new Event<>();
    Event<CommandMessage> COMMAND_MESSAGE = new Event<>();

    interface AllowChatMessage {
        boolean allowChatMessage(PlayerChatMessage message, ServerPlayer sender, ChatType.Bound params);
    }

    interface ChatMessage {
        void onChatMessage(PlayerChatMessage message, ServerPlayer sender, ChatType.Bound params);
    }

    interface CommandMessage {
        void onCommandMessage(PlayerChatMessage message, CommandSourceStack source, ChatType.Bound params);
    }
}
