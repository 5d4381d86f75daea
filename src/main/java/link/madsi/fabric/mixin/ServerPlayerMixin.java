/*
 * Injects at the head of ServerPlayer.die, before any of the game's death handling runs, and
 * passes the combat tracker's death message as plain text to MadsiFabricMod.stashDeathMessage.
 */
package link.madsi.fabric.mixin;

import link.madsi.fabric.MadsiFabricMod;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Stashes the death message before dying resets the combat tracker. */
@Mixin(ServerPlayer.class)
public abstract class ServerPlayerMixin {

    @Inject(method = "die", at = @At("HEAD"))
    private void madsi$stashDeathMessage(CallbackInfo info) {
        // The mixin class isn't a ServerPlayer to the compiler, so this is cast through Object; at
        // run time the code runs inside ServerPlayer.
        ServerPlayer self = (ServerPlayer) (Object) this;
        MadsiFabricMod.stashDeathMessage(self, self.getCombatTracker().getDeathMessage().getString());
    }
}
