// Stand-in for Minecraft's advancement progress.
package net.minecraft.advancements;

public interface AdvancementProgress {
    boolean isDone();
}
