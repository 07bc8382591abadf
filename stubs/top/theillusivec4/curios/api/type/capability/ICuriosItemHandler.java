// Stand-in for Curios' per-entity curios inventory (never present here).
package top.theillusivec4.curios.api.type.capability;

import net.minecraft.nbt.Tag;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

public interface ICuriosItemHandler {
    IItemHandlerModifiable getEquippedCurios();

    Tag writeTag();

    void readTag(Tag data);
}
