// Stand-in for Minecraft's chat colours.
package net.minecraft;

public enum ChatFormatting {
    /**
     * Only three of Minecraft's formatting codes exist in this stub.
     */
    GREEN, RED, YELLOW
}
