// Stand-in for Minecraft's combat tracker: the message for the player's last death.
package net.minecraft.world.damagesource;

import net.minecraft.network.chat.Component;

public record CombatTracker(Component getDeathMessage) {
}
