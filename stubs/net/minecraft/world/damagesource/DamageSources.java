// Stand-in for Minecraft's DamageSources: the common damage sources of a level.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private static final Holder<DamageType> GENERIC = Holder.direct(new DamageType("generic", 0.0F));
    private static final Holder<DamageType> GENERIC_KILL = Holder.direct(new DamageType("genericKill", 0.0F));
    private static final Holder<DamageType> PLAYER_ATTACK = Holder.direct(new DamageType("player", 0.1F));
    private static final Holder<DamageType> MAGIC = Holder.direct(new DamageType("magic", 0.0F));
    private static final Holder<DamageType> IN_FIRE = Holder.direct(new DamageType("inFire", 0.1F));
    private static final Holder<DamageType> ON_FIRE = Holder.direct(new DamageType("onFire", 0.0F));
    private static final Holder<DamageType> FALL = Holder.direct(new DamageType("fall", 0.0F));

    private final DamageSource generic = new DamageSource(GENERIC);
    private final DamageSource genericKill = new DamageSource(GENERIC_KILL);
    private final DamageSource magic = new DamageSource(MAGIC);
    private final DamageSource inFire = new DamageSource(IN_FIRE);
    private final DamageSource onFire = new DamageSource(ON_FIRE);
    private final DamageSource fall = new DamageSource(FALL);

    /**
     * The registry access is ignored: types are fixed direct holders with set exhaustion values,
     * not entries looked up in the damage type registry as vanilla does.
     */
    public DamageSources(RegistryAccess registries) {
    }

    public DamageSource generic() { return generic; }

    public DamageSource genericKill() { return genericKill; }

    public DamageSource magic() { return magic; }

    public DamageSource inFire() { return inFire; }

    public DamageSource onFire() { return onFire; }

    public DamageSource fall() { return fall; }

    public DamageSource playerAttack(Player player) { return new DamageSource(PLAYER_ATTACK, player); }
}
