// Stand-in for NeoForge's respawn position event: where a respawning player goes (handlers may replace the transition).
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import org.jetbrains.annotations.Nullable;

public class PlayerRespawnPositionEvent extends PlayerEvent {
    private final ServerPlayer serverPlayer;
    private DimensionTransition dimensionTransition;
    private final ServerLevel originalRespawnLevel;
    private final boolean fromEndFight;
    private boolean copyOriginalSpawnPosition = true;
    @Nullable
    private ResourceKey<Level> respawnLevel;

    public PlayerRespawnPositionEvent(ServerPlayer player, DimensionTransition dimensionTransition, ServerLevel originalRespawnLevel, boolean fromEndFight) {
        super(player);
        this.serverPlayer = player;
        this.dimensionTransition = dimensionTransition;
        this.originalRespawnLevel = originalRespawnLevel;
        this.fromEndFight = fromEndFight;
    }

    @Override
    public ServerPlayer getEntity() { return serverPlayer; }

    public DimensionTransition getDimensionTransition() { return dimensionTransition; }

    public void setDimensionTransition(DimensionTransition dimensionTransition) { this.dimensionTransition = dimensionTransition; }

    public boolean copyOriginalSpawnPosition() { return copyOriginalSpawnPosition; }

    public void setCopyOriginalSpawnPosition(boolean copyOriginalSpawnPosition) { this.copyOriginalSpawnPosition = copyOriginalSpawnPosition; }

    public void setRespawnLevel(ResourceKey<Level> respawnLevel) { this.respawnLevel = respawnLevel; }
}
