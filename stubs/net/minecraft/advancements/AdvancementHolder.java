// Stand-in for Minecraft's registered advancement.
package net.minecraft.advancements;

public record AdvancementHolder(Advancement value) {
}
