// Stand-in for Minecraft's FluidState: the stand-in world holds no fluids, so every state is empty.
package net.minecraft.world.level.material;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState(); // stand-in: Fluids.EMPTY.defaultFluidState()

    private FluidState() {}

    public boolean isEmpty() { return true; }
}
