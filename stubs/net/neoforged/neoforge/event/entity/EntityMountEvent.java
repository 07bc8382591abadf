// Stand-in for NeoForge's mount event: an entity starts or stops riding another (cancelable).
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.ICancellableEvent;

public class EntityMountEvent extends EntityEvent implements ICancellableEvent {
    private final Entity entityMounting;
    private final Entity entityBeingMounted;
    private final Level level;
    private final boolean isMounting;

    public EntityMountEvent(Entity entityMounting, Entity entityBeingMounted, Level level, boolean isMounting) {
        super(entityMounting);
        this.entityMounting = entityMounting;
        this.entityBeingMounted = entityBeingMounted;
        this.level = level;
        this.isMounting = isMounting;
    }

    public Entity getEntityBeingMounted() { return entityBeingMounted; }

    public Level getLevel() { return level; }

    /**
     * NeoForge also has getEntityMounting and isDismounting, which this stub lacks.
     */
    public boolean isMounting() { return isMounting; }
}
