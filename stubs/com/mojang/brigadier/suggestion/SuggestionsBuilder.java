// Stand-in for Brigadier's suggestions builder: completions of the word being typed.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.CommandContext;

import java.util.*;
import java.util.concurrent.CompletableFuture;

public record SuggestionsBuilder(String remaining, List<String> suggestions) {
    public SuggestionsBuilder(String remaining) {
        this(remaining, new ArrayList<>());
    }

    public String getRemainingLowerCase() {
        return remaining.toLowerCase(Locale.ROOT);
    }

    public SuggestionsBuilder suggest(String text) {
        // Text equal to the typed word is kept in this stub, while Brigadier skips it.
        suggestions.add(text);
        return this;
    }

    public CompletableFuture<List<String>> buildFuture() {
        return CompletableFuture.completedFuture(List.copyOf(suggestions));
    }

    public interface Provider<S> {
        CompletableFuture<List<String>> getSuggestions(CommandContext<S> context, SuggestionsBuilder builder);
    }
}
