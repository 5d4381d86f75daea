// Stand-in for Fabric API's client configuration networking: clients' receivers.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.*;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientConfigurationNetworking {
    private static final Map<Identifier, Handler<?>> RECEIVERS = new HashMap<>();

    private ClientConfigurationNetworking() {
    }

    public interface Handler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Sender {
        void sendPacket(CustomPacketPayload payload);
    }

    public record Context(Sender responseSender) {
    }

    public static <T extends CustomPacketPayload> void registerGlobalReceiver(CustomPacketPayload.Type<T> type,
                                                                             Handler<T> handler) {
        // A second handler for the same id replaces the first in this stub, while Fabric keeps the
        // first and returns false.
        RECEIVERS.put(type.id(), handler);
    }

    public static boolean receives(CustomPacketPayload.Type<?> type) {
        return RECEIVERS.containsKey(type.id());
    }

    @SuppressWarnings("unchecked")
    public static void receive(CustomPacketPayload payload, Sender replies) {
        ((Handler<CustomPacketPayload>) RECEIVERS.get(payload.type().id())).receive(payload, new Context(replies));
    }
}
