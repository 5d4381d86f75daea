// Stand-in for Minecraft's item stack template.
package net.minecraft.world.item;

import net.minecraft.core.Holder;

public record ItemStackTemplate(Holder<Item> item) {
}
