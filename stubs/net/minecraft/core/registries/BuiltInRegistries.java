// Stand-in for Minecraft's registries: an item's registry key.
package net.minecraft.core.registries;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStackTemplate;

public final class BuiltInRegistries {
    public static final Items ITEM = new Items();

    private BuiltInRegistries() {
    }

    public static final class Items {
        public Identifier getKey(ItemStackTemplate.Item item) {
            // Reads the key kept on the item, not a registry.
            return item.key();
        }
    }
}
