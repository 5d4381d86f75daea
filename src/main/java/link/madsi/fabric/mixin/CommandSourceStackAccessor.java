/*
 * Exposes the private source field of a command stack; the madsi$ prefix keeps the generated
 * method from clashing with the game's own names.
 */
package link.madsi.fabric.mixin;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** The source behind a command stack: a player, the console or another sender. */
@Mixin(CommandSourceStack.class)
public interface CommandSourceStackAccessor {

    @Accessor("source")
    CommandSource madsi$source();
}
