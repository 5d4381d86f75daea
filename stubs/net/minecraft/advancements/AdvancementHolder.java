// Stand-in for Minecraft's registered advancement.
package net.minecraft.advancements;

import java.util.Optional;

public record AdvancementHolder(Advancement value) {
    public record Advancement(Optional<DisplayInfo> display) {
    }
}
