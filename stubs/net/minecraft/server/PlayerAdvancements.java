// Stand-in for Minecraft's per-player advancements, the target of this mod's mixin; nothing awards here.
package net.minecraft.server;

public class PlayerAdvancements {
}
