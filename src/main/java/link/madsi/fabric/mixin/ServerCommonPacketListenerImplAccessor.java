/*
 * Exposes the private connection field of a packet listener under a madsi$-prefixed name, so other
 * code can read the connection the listener wraps.
 */
package link.madsi.fabric.mixin;

import net.minecraft.network.Connection;
import net.minecraft.server.network.ServerCommonPacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** A player's network connection, for the address reported on join. */
@Mixin(ServerCommonPacketListenerImpl.class)
public interface ServerCommonPacketListenerImplAccessor {

    @Accessor("connection")
    Connection madsi$connection();
}
