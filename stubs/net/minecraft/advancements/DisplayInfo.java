// Stand-in for Minecraft's advancement display.
package net.minecraft.advancements;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStackTemplate;

public record DisplayInfo(ItemStackTemplate icon, Component title, Component description, Frame type,
                          boolean shouldAnnounceChat) {
    public enum Frame {
        TASK, GOAL, CHALLENGE
    }
}
