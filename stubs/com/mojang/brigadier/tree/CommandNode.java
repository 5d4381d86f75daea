// Stand-in for Brigadier's command tree node: a literal, or an argument when it has a type.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

public class CommandNode<S> {
    private final String name;
    private final StringArgumentType type;
    private final Command<S> command;
    private final Predicate<S> requirement;
    private final SuggestionProvider<S> suggestions;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    public CommandNode(String name, StringArgumentType type, Command<S> command, Predicate<S> requirement,
                       SuggestionProvider<S> suggestions) {
        this.name = name;
        this.type = type;
        this.command = command;
        this.requirement = requirement;
        this.suggestions = suggestions;
    }

    /** Parsed nodes are the nodes themselves here. */
    public CommandNode<S> getNode() {
        return this;
    }

    public String getName() {
        return name;
    }

    public Command<S> getCommand() {
        return command;
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public void addChild(CommandNode<S> child) {
        children.put(child.name, child);
    }

    /** Where this node's word, starting at {@code start}, ends in {@code input}; -1 when it does not match. */
    public int match(String input, int start) {
        if (type != null) {
            return type.parse(input, start);
        }
        int end = start + name.length();
        return input.startsWith(name, start) && (end == input.length() || input.charAt(end) == ' ') ? end : -1;
    }

    public void listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        if (type == null && name.toLowerCase(Locale.ROOT).startsWith(builder.getRemainingLowerCase())) {
            builder.suggest(name);
        } else if (suggestions != null) {
            suggestions.getSuggestions(context, builder);
        }
    }
}
