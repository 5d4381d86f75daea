/*
 * On the client, registers the required-mods payload types and answers every check query sent
 * during the configuration phase. Each report is built by RequiredMods.answer from the query's
 * bytes and a lookup that gives each asked mod's installed version, or null when it isn't
 * installed.
 */
package link.madsi.fabric;

import link.madsi.core.RequiredMods;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientConfigurationNetworking;
import net.fabricmc.loader.api.FabricLoader;

/** Client entry point: answers the required-mods query with the asked mods' versions. */
public class MadsiFabricClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        RequiredModsNet.registerPayloads();
        ClientConfigurationNetworking.registerGlobalReceiver(RequiredModsNet.CHECK, (query, context) ->
                context.responseSender().sendPacket(new RequiredModsNet.Body(RequiredModsNet.REPORT,
                        RequiredMods.answer(query.bytes(), id -> FabricLoader.getInstance().getModContainer(id)
                                .map(mod -> mod.getMetadata().getVersion().getFriendlyString()).orElse(null)))));
    }
}
