// Stand-in for Minecraft's per-player advancements: award and revoke criteria; a completed toast advancement is sent to the client.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.network.protocol.game.ClientboundUpdateAdvancementsPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

public class PlayerAdvancements {
    private final Map<AdvancementHolder, AdvancementProgress> progress = new HashMap<>();
    private ServerPlayer player;

    /** stand-in: vanilla also takes a DataFixer and the player's save file (progress is kept in memory here). */
    public PlayerAdvancements(PlayerList playerList, ServerAdvancementManager manager, ServerPlayer player) {
        this.player = player;
    }

    public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) {
        return progress.computeIfAbsent(advancement, a -> {
            AdvancementProgress started = new AdvancementProgress();
            started.update(a.value().requirements());
            return started;
        });
    }

    public boolean award(AdvancementHolder advancement, String criterionKey) {
        AdvancementProgress p = getOrStartProgress(advancement);
        boolean wasDone = p.isDone();
        if (!p.grantProgress(criterionKey)) return false;
        if (!wasDone && p.isDone() && player.connection != null
                && advancement.value().display().map(d -> d.shouldShowToast()).orElse(false))
            player.connection.send(new ClientboundUpdateAdvancementsPacket(advancement));
        return true;
    }

    public boolean revoke(AdvancementHolder advancement, String criterionKey) {
        return getOrStartProgress(advancement).revokeProgress(criterionKey);
    }
}
