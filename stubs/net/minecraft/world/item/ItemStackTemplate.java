// Stand-in for Minecraft's item stack template, its item kept under its key.
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;

public record ItemStackTemplate(Holder item) {
    public record Holder(Item value) {
    }

    public record Item(Identifier key) {
    }
}
