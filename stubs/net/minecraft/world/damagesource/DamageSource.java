// Stand-in for Minecraft's DamageSource: what hurt an entity, and who is to blame.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

public class DamageSource {
    private final Holder<DamageType> type;
    private final @Nullable Entity causingEntity;
    private final @Nullable Entity directEntity;

    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(Holder<DamageType> type, @Nullable Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null, null);
    }

    public @Nullable Entity getEntity() { return causingEntity; }

    public DamageType type() { return type.value(); }

    public String getMsgId() { return type().msgId(); }

    public boolean isCreativePlayer() { return causingEntity instanceof Player p && p.isCreative(); }

    public Component getLocalizedDeathMessage(LivingEntity victim) {
        String key = "death.attack." + getMsgId();
        // Only the causing entity is checked and the plain key is used; vanilla also names the
        // direct entity and can switch to the ".player" or ".item" key variants.
        if (causingEntity != null) {
            return Component.translatableWithFallback(key, "%1$s was slain by %2$s",
                    victim.getDisplayName(), causingEntity.getDisplayName());
        }
        String fallback = switch (getMsgId()) {
            case "genericKill" -> "%1$s was killed";
            case "outOfWorld" -> "%1$s fell out of the world";
            case "magic" -> "%1$s was killed by magic";
            case "fall" -> "%1$s hit the ground too hard";
            case "inFire", "onFire" -> "%1$s burned to death";
            default -> "%1$s died";
        };
        return Component.translatableWithFallback(key, fallback, victim.getDisplayName());
    }

    @Override
    public String toString() { return "DamageSource (" + getMsgId() + ")"; }
}
