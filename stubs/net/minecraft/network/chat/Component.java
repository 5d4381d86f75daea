// Stand-in for Minecraft's chat component: text with one colour.
package net.minecraft.network.chat;

import java.util.Locale;

import net.minecraft.ChatFormatting;

public record Component(String getString, ChatFormatting color) {
    public static Component literal(String text) {
        return new Component(text, null);
    }

    public Component withStyle(ChatFormatting color) {
        return new Component(getString, color);
    }

    @Override
    public String toString() {
        // Minecraft's Component prints its structure, not this colour-tagged text.
        return color == null ? getString : "(" + color.name().toLowerCase(Locale.ROOT) + ") " + getString;
    }
}
