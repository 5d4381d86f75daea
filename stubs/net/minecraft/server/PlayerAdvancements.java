// Stand-in for Minecraft's player advancements, the target of this mod's mixin.
package net.minecraft.server;

public class PlayerAdvancements {
}
