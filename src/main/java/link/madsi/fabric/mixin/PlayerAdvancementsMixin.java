/*
 * Wraps PlayerAdvancements.award. The head injection records whether the advancement was already
 * done, and the return injection checks again, so only the award that completes it reports, and
 * only when its display asks for a chat announcement.
 */
package link.madsi.fabric.mixin;

import link.madsi.fabric.MadsiFabricMod;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Reports an advancement when an award completes it and its display announces to chat. */
@Mixin(PlayerAdvancements.class)
public abstract class PlayerAdvancementsMixin {

    @Shadow
    private ServerPlayer player;

    /** Whether the advancement was done before this award; awards run on the server thread. */
    private boolean madsi$wasDone;

    @Shadow
    public abstract AdvancementProgress getOrStartProgress(AdvancementHolder advancement);

    @Inject(method = "award", at = @At("HEAD"))
    private void madsi$beforeAward(AdvancementHolder advancement, String criterion,
                                   CallbackInfoReturnable<Boolean> info) {
        // Stored in a field because the return injection can't see the head injection's locals.
        madsi$wasDone = getOrStartProgress(advancement).isDone();
    }

    @Inject(method = "award", at = @At("RETURN"))
    private void madsi$afterAward(AdvancementHolder advancement, String criterion,
                                  CallbackInfoReturnable<Boolean> info) {
        // Example: with two criteria, the first award leaves the advancement unfinished and
        // reports nothing. The second finishes it with madsi$wasDone false and reports once, and
        // any later award finds it already done.
        if (!madsi$wasDone && getOrStartProgress(advancement).isDone()) {
            advancement.value().display().filter(DisplayInfo::shouldAnnounceChat)
                    .ifPresent(display -> MadsiFabricMod.onAdvancement(player, display));
        }
    }
}
