// Stand-in for Minecraft's connection to a simulated client; payloads cross it encoded.
package net.minecraft.network;

import java.net.*;

import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationNetworking;
import net.fabricmc.fabric.api.networking.v1.*;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerConfigurationPacketListenerImpl;

public record Connection(FabricLoader client) {
    /**
     * Always loopback port 50000; Minecraft gives the real peer address.
     */
    public SocketAddress getRemoteAddress() {
        return new InetSocketAddress(InetAddress.getLoopbackAddress(), 50000);
    }

    /**
     * Assumes a custom payload packet; Minecraft's connection sends any packet.
     */
    public void send(Packet<?> packet, MinecraftServer server, ServerConfigurationPacketListenerImpl listener) {
        CustomPacketPayload payload = PayloadTypeRegistry.clientboundConfiguration()
                .transfer(((ClientboundCustomPayloadPacket) packet).payload());
        client.runAsClient(() -> ClientConfigurationNetworking.receive(payload, answer -> {
            CustomPacketPayload report = PayloadTypeRegistry.serverboundConfiguration().transfer(answer);
            server.execute(() -> ServerConfigurationNetworking.receive(listener, report));
        }));
    }
}
