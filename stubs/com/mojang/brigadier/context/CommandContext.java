// Stand-in for Brigadier's command context: the source and the parsed nodes and words.
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

import java.util.*;

public record CommandContext<S>(S getSource, List<CommandNode<S>> getNodes, Map<String, String> words) {
    public CommandContext(S source) {
        this(source, new ArrayList<>(), new HashMap<>());
    }

    public <V> V getArgument(String name, Class<V> type) {
        // A missing argument gives null in this stub, while Brigadier throws
        // IllegalArgumentException.
        return type.cast(words.get(name));
    }

    public void add(CommandNode<S> node, String word) {
        getNodes.add(node);
        words.put(node.getName(), word);
    }
}
