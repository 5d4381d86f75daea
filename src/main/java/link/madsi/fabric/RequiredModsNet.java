/*
 * Gates logins on the client's mod list during the configuration phase. registerServer registers
 * the payload codecs, then a before-configure listener that queues a Check task, which sends the
 * query, and adds the handler to PENDING. The report receiver and a delayed timer both try to
 * remove the handler from PENDING, so only the one that removes it acts: the receiver either
 * completes TASK, which lets configuration go on, or disconnects the client, while the timer only
 * disconnects. A disconnect before the report also removes the handler.
 */
package link.madsi.fabric;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import link.madsi.core.MadsiCore;
import link.madsi.core.RequiredMods;
import link.madsi.modded.ModdedHooks;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerConfigurationConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerConfigurationNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ConfigurationTask;
import net.minecraft.server.network.ServerConfigurationPacketListenerImpl;
import net.minecraft.server.players.NameAndId;

/**
 * Server side of the required client mods check. During the configuration phase the server
 * sends a query payload and waits for the client's report; clients that cannot receive the
 * query, do not answer within ten seconds, or fail the verdict are disconnected.
 */
public final class RequiredModsNet {

    /**
     * Both channels use the same Body record, told apart only by the type stored in each Body; the
     * channel strings are parsed as full namespace:path identifiers.
     */
    public static final CustomPacketPayload.Type<Body> CHECK =
            new CustomPacketPayload.Type<>(id(RequiredMods.CHECK_CHANNEL));
    public static final CustomPacketPayload.Type<Body> REPORT =
            new CustomPacketPayload.Type<>(id(RequiredMods.REPORT_CHANNEL));

    /**
     * Check.type() returns this and the receiver passes it to completeTask, so the two must stay
     * the same object or the task never completes.
     */
    private static final ConfigurationTask.Type TASK = new ConfigurationTask.Type("madsi:required_mods");
    /**
     * Concurrent because the timer runs on another thread than the report receiver; whichever call
     * to remove returns true owns the outcome for that client.
     */
    private static final Set<ServerConfigurationPacketListenerImpl> PENDING = ConcurrentHashMap.newKeySet();

    private RequiredModsNet() { }

    private static Identifier id(String path) {
        return Identifier.parse(path);
    }

    /** The payload is the raw remainder of the packet. */
    private static StreamCodec<FriendlyByteBuf, Body> codec(CustomPacketPayload.Type<Body> type) {
        return StreamCodec.of(
                (buf, body) -> buf.writeBytes(body.bytes()),
                buf -> {
                    // Takes every byte left in the buffer, so a Body has no length prefix and must
                    // be the last thing in the packet; an empty remainder gives a zero-length
                    // array.
                    byte[] body = new byte[buf.readableBytes()];
                    buf.readBytes(body);
                    return new Body(type, body);
                });
    }

    /** Registers the clientbound query and the serverbound report. */
    static void registerPayloads() {
        PayloadTypeRegistry.clientboundConfiguration().register(CHECK, codec(CHECK));
        PayloadTypeRegistry.serverboundConfiguration().register(REPORT, codec(REPORT));
    }

    static void registerServer() {
        registerPayloads();

        Identifier phase = id("madsi:required_mods");
        // Orders this phase before the default one, so the check is registered ahead of listeners
        // in the default phase.
        ServerConfigurationConnectionEvents.BEFORE_CONFIGURE.addPhaseOrdering(phase, Event.DEFAULT_PHASE);
        ServerConfigurationConnectionEvents.BEFORE_CONFIGURE.register(phase,
                (handler, server) -> {
                    MadsiCore core = ModdedHooks.core();
                    // Nothing is checked when there is no core, the catalogue is inactive, or the
                    // client is reconfiguring.
                    if (core == null || !core.requiredMods().active()
                            || ServerConfigurationNetworking.isReconfiguring(handler)) return;
                    RequiredMods catalogue = core.requiredMods();

                    if (!ServerConfigurationNetworking.canSend(handler, CHECK)) {
                        // The client cannot receive the query.
                        refuse(handler, catalogue.unknownClient(), "no Madsi on the client");
                        return;
                    }
                    // Added before the timer is armed, so the timer's remove can always find it.
                    PENDING.add(handler);
                    handler.addTask(new Check(catalogue.query()));
                    // The delayed executor runs off the server thread, so the disconnect is handed
                    // back with server.execute.
                    CompletableFuture.delayedExecutor(RequiredMods.REPLY_TIMEOUT_MS, TimeUnit.MILLISECONDS).execute(() -> {
                        // A report that already arrived has removed the handler.
                        if (!PENDING.remove(handler)) return;
                        server.execute(() -> refuse(handler, catalogue.unknownClient(),
                                "no answer"));
                    });
                });

        ServerConfigurationNetworking.registerGlobalReceiver(REPORT, (body, context) -> {
            ServerConfigurationPacketListenerImpl handler = context.packetListener();
            // Reports from clients that timed out, were never queried or already answered are
            // dropped, since their handler is no longer pending.
            if (!PENDING.remove(handler)) return;
            MadsiCore core = ModdedHooks.core();
            // With the core gone after the query was sent, the client is let through instead of
            // being held.
            if (core == null) {
                handler.completeTask(TASK);
                return;
            }
            Map<String, String> report = RequiredMods.parseReport(body.bytes());
            // A report that cannot be parsed is refused with the unknown-client message; a null
            // verdict means the client passes.
            String kick = report == null ? core.requiredMods().unknownClient()
                    : core.requiredMods().verdict(report);
            if (kick == null) {
                handler.completeTask(TASK);
            } else {
                refuse(handler, kick, report == null ? "unreadable answer"
                        : RequiredMods.summary(report, core.requiredMods().ids()));
            }
        });

        // Forget handlers that disconnect before answering.
        ServerConfigurationConnectionEvents.DISCONNECT.register(
                (handler, server) -> PENDING.remove(handler));
    }

    /** Logs the reason and disconnects the client with the given message. */
    private static void refuse(ServerConfigurationPacketListenerImpl handler, String message, String reason) {
        MadsiCore.LOGGER.info("[Madsi] Turned {} away for client mods: {}",
                new NameAndId(handler.getOwner()).name(), reason);
        handler.disconnect(Component.literal(message));
    }

    private record Check(byte[] query) implements ConfigurationTask {
        @Override
        public void start(Consumer<Packet<?>> sender) {
            // The query bytes are written unchanged as the whole payload by the codec.
            sender.accept(new ClientboundCustomPayloadPacket(new Body(CHECK, query)));
        }

        @Override
        public Type type() {
            return TASK;
        }
    }

    /** A query or report payload carrying raw bytes. */
    public record Body(CustomPacketPayload.Type<Body> type, byte[] bytes) implements CustomPacketPayload { }
}
