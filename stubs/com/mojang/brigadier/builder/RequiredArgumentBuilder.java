// Stand-in for Brigadier's argument builder.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
    private RequiredArgumentBuilder(String name, StringArgumentType type) {
        super(name, type);
    }

    /**
     * Takes only a StringArgumentType here, where Brigadier takes any ArgumentType.
     */
    public static <S, T> RequiredArgumentBuilder<S, T> argument(String name, StringArgumentType type) {
        return new RequiredArgumentBuilder<>(name, type);
    }

    public RequiredArgumentBuilder<S, T> suggests(SuggestionsBuilder.Provider<S> provider) {
        this.suggestions = provider;
        return this;
    }
}
