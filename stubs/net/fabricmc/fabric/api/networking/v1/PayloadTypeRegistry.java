// Stand-in for Fabric API's payload registry: each payload type's codec.
package net.fabricmc.fabric.api.networking.v1;

import java.util.*;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record PayloadTypeRegistry(Map<Identifier, StreamCodec<? super FriendlyByteBuf, ?>> codecs) {
    private static final PayloadTypeRegistry CLIENTBOUND = new PayloadTypeRegistry(new HashMap<>());
    private static final PayloadTypeRegistry SERVERBOUND = new PayloadTypeRegistry(new HashMap<>());

    public static PayloadTypeRegistry clientboundConfiguration() {
        return CLIENTBOUND;
    }

    public static PayloadTypeRegistry serverboundConfiguration() {
        return SERVERBOUND;
    }

    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
                                                         StreamCodec<? super FriendlyByteBuf, T> codec) {
        // Registering an id twice overwrites its codec in this stub, while Fabric throws
        // IllegalArgumentException.
        codecs.put(type.id(), codec);
    }

    @SuppressWarnings("unchecked")
    public CustomPacketPayload transfer(CustomPacketPayload payload) {
        var codec = (StreamCodec<FriendlyByteBuf, CustomPacketPayload>) codecs.get(payload.type().id());
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        codec.encoder().accept(buffer, payload);
        return codec.decoder().apply(buffer);
    }
}
