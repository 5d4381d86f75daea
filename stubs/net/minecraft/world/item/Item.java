// Stand-in for Minecraft's item, made under its registry key.
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;

public record Item(Identifier key) {
}
