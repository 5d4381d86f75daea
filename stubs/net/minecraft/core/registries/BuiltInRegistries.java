// Stand-in for Minecraft's registries: an item's registry key.
package net.minecraft.core.registries;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    public static final Items ITEM = new Items();

    private BuiltInRegistries() {
    }

    public static final class Items {
        public Identifier getKey(Item item) {
            return item.key();
        }
    }
}
