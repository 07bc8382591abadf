// Stand-in for Curios' API entry point: Curios is not loaded, so no entity has a curios inventory.
package top.theillusivec4.curios.api;

import java.util.Optional;
import net.minecraft.world.entity.LivingEntity;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public final class CuriosApi {
    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity livingEntity) { return Optional.empty(); }
}
