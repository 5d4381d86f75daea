// Stand-in for Brigadier's dispatcher: parses, runs and completes a line down the tree.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.*;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null);

    public void register(LiteralArgumentBuilder<S> command) {
        root.addChild(command);
    }

    public int execute(String input, S source) {
        CommandContext<S> context = new CommandContext<>(source);
        CommandNode<S> node = parse(input, context);
        if (node == null || node.getCommand() == null) {
            // Unknown or incomplete input throws IllegalArgumentException in this stub, where
            // Brigadier throws CommandSyntaxException.
            throw new IllegalArgumentException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(context);
    }

    public CompletableFuture<List<String>> getCompletionSuggestions(String input, S source) {
        int start = input.lastIndexOf(' ') + 1;
        CommandContext<S> context = new CommandContext<>(source);
        CommandNode<S> node = parse(input.substring(0, start), context);
        SuggestionsBuilder builder = new SuggestionsBuilder(input.substring(start));
        for (CommandNode<S> child : node != null ? node.getChildren() : List.<CommandNode<S>>of()) {
            if (child.canUse(source)) {
                child.listSuggestions(context, builder);
            }
        }
        return builder.buildFuture();
    }

    private CommandNode<S> parse(String input, CommandContext<S> context) {
        CommandNode<S> node = root;
        for (int at = 0; node != null && at < input.length(); ) {
            CommandNode<S> next = null;
            int end = -1;
            // The first usable child that matches wins, with no backtracking, while Brigadier
            // tries each candidate and keeps the best parse.
            for (CommandNode<S> child : node.getChildren()) {
                if (child.canUse(context.getSource()) && (end = child.match(input, at)) >= 0) {
                    next = child;
                    context.add(child, input.substring(at, end));
                    break;
                }
            }
            node = next;
            at = end + 1;
        }
        return node;
    }
}
