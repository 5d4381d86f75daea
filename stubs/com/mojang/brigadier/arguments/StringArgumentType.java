// Stand-in for Brigadier's string arguments: one word, or the rest of the line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public record StringArgumentType(boolean greedy) {
    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    /**
     * A word is any run of non-space characters in this stub, wider than Brigadier's word().
     */
    public int parse(String input, int start) {
        int space = input.indexOf(' ', start);
        int end = greedy || space < 0 ? input.length() : space;
        return end > start ? end : -1;
    }
}
