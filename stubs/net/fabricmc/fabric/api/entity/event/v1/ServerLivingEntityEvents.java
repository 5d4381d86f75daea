// Stand-in for Fabric API's death event.
package net.fabricmc.fabric.api.entity.event.v1;

import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.entity.Entity;

public interface ServerLivingEntityEvents {
    Event<BiConsumer<Entity, Object>> AFTER_DEATH = new Event<>();
}
