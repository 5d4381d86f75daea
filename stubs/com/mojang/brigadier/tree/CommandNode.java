// Stand-in for Brigadier's tree node, a literal or a typed argument; builders are nodes.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.*;
import java.util.function.Predicate;

public class CommandNode<S> {
    private final String name;
    private final StringArgumentType type;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    protected Command<S> command;
    protected Predicate<S> requirement = source -> true;
    protected SuggestionsBuilder.Provider<S> suggestions;

    public CommandNode(String name, StringArgumentType type) {
        this.name = name;
        this.type = type;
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
        // A child whose name is taken replaces the old one in this stub, while Brigadier merges it
        // into the existing node.
        children.put(child.name, child);
    }

    public int match(String input, int start) {
        int end = start + name.length();
        return type != null ? type.parse(input, start)
                : input.startsWith(name, start) && (end == input.length() || input.charAt(end) == ' ') ? end : -1;
    }

    public void listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        if (type == null && name.toLowerCase(Locale.ROOT).startsWith(builder.getRemainingLowerCase())) {
            builder.suggest(name);
        } else if (suggestions != null) {
            suggestions.getSuggestions(context, builder);
        }
    }
}
