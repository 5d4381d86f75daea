// Stand-in for Fabric API's server configuration networking: the server's receivers.
package net.fabricmc.fabric.api.networking.v1;

import java.util.*;

import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.network.ServerConfigurationPacketListenerImpl;

public final class ServerConfigurationNetworking {
    private static final Map<Identifier, Handler<?>> RECEIVERS = new HashMap<>();

    private ServerConfigurationNetworking() {
    }

    public interface Handler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(ServerConfigurationPacketListenerImpl packetListener) {
    }

    public static <T extends CustomPacketPayload> void registerGlobalReceiver(CustomPacketPayload.Type<T> type,
                                                                             Handler<T> handler) {
        // A repeated id replaces the handler in this stub, while Fabric keeps the first and
        // returns false.
        RECEIVERS.put(type.id(), handler);
    }

    public static boolean isReconfiguring(ServerConfigurationPacketListenerImpl handler) {
        return false;
    }

    /** Madsi registers the client's receivers. */
    public static boolean canSend(ServerConfigurationPacketListenerImpl handler, CustomPacketPayload.Type<?> type) {
        return handler.connection().client().isModLoaded("madsi") && ClientConfigurationNetworking.receives(type);
    }

    @SuppressWarnings("unchecked")
    public static void receive(ServerConfigurationPacketListenerImpl handler, CustomPacketPayload payload) {
        ((Handler<CustomPacketPayload>) RECEIVERS.get(payload.type().id())).receive(payload, new Context(handler));
    }
}
