// Stand-in for Brigadier's node builder.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.tree.CommandNode;

import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> extends CommandNode<S> {
    protected ArgumentBuilder(String name, StringArgumentType type) {
        super(name, type);
    }

    /**
     * The builder itself becomes the child, so later edits to it still apply, while Brigadier adds
     * a built copy.
     */
    public T then(ArgumentBuilder<S, ?> argument) {
        addChild(argument);
        return self();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return self();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return self();
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }
}
