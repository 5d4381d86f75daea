// Stand-in for Brigadier's command context: the source, the parsed nodes and their words.
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final List<CommandNode<S>> nodes = new ArrayList<>();
    private final Map<String, String> words = new HashMap<>();

    public CommandContext(S source) {
        this.source = source;
    }

    public S getSource() {
        return source;
    }

    public List<CommandNode<S>> getNodes() {
        return nodes;
    }

    public <V> V getArgument(String name, Class<V> type) {
        return type.cast(words.get(name));
    }

    public void add(CommandNode<S> node, String word) {
        nodes.add(node);
        words.put(node.getName(), word);
    }
}
