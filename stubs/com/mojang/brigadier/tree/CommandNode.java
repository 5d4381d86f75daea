// Stand-in for Brigadier's command tree node: a literal, or an argument when it has a type.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.*;
import java.util.function.Predicate;

public record CommandNode<S>(String getName, StringArgumentType type, Command<S> getCommand, Predicate<S> requirement,
                             SuggestionsBuilder.Provider<S> suggestions, Map<String, CommandNode<S>> children) {
    /** Parsed nodes are the nodes themselves here. */
    public CommandNode<S> getNode() {
        return this;
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public void addChild(CommandNode<S> child) {
        children.put(child.getName, child);
    }

    /** Where this node's word, starting at {@code start}, ends; -1 when it does not match. */
    public int match(String input, int start) {
        int end = start + getName.length();
        return type != null ? type.parse(input, start)
                : input.startsWith(getName, start) && (end == input.length() || input.charAt(end) == ' ') ? end : -1;
    }

    public void listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        if (type == null && getName.toLowerCase(Locale.ROOT).startsWith(builder.getRemainingLowerCase())) {
            builder.suggest(getName);
        } else if (suggestions != null) {
            suggestions.getSuggestions(context, builder);
        }
    }
}
