// Stand-in for Fabric API's event: listeners by phase, phases in their ordering.
package net.fabricmc.fabric.api.event;

import java.util.*;

import net.minecraft.resources.Identifier;

public final class Event<T> {
    public static final Identifier DEFAULT_PHASE = Identifier.fromNamespaceAndPath("fabric", "default");
    private final Map<Identifier, List<T>> phases = new LinkedHashMap<>(Map.of(DEFAULT_PHASE, new ArrayList<>()));
    private final List<Identifier[]> orderings = new ArrayList<>();

    public void register(T listener) {
        register(DEFAULT_PHASE, listener);
    }

    public void register(Identifier phase, T listener) {
        phases.computeIfAbsent(phase, key -> new ArrayList<>()).add(listener);
    }

    public void addPhaseOrdering(Identifier first, Identifier second) {
        // Accepts a phase ordered after itself in this stub, while Fabric throws
        // IllegalArgumentException.
        orderings.add(new Identifier[]{first, second});
    }

    public List<T> listeners() {
        List<Identifier> order = new ArrayList<>(phases.keySet());
        for (boolean moved = true; moved; ) {
            moved = false;
            for (Identifier[] pair : orderings) {
                int first = order.indexOf(pair[0]);
                int second = order.indexOf(pair[1]);
                if (second >= 0 && first > second) {
                    order.add(second, order.remove(first));
                    moved = true;
                }
            }
        }
        return order.stream().flatMap(phase -> phases.get(phase).stream()).toList();
    }
}
