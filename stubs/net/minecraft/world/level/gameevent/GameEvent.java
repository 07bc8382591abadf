// Stand-in for Minecraft's GameEvent (vibrations): kept, nothing listens in the stand-in world.
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public record GameEvent(int notificationRadius) {
    /**
     * A direct holder here; Minecraft's is a registered reference.
     */
    public static final Holder<GameEvent> INSTRUMENT_PLAY = Holder.direct(new GameEvent(16));

    public record Context(@Nullable Entity sourceEntity, @Nullable BlockState affectedState) {
        public static Context of(@Nullable Entity source) { return new Context(source, null); }
    }
}
