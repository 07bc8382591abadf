package com.vallaren.ulicraftmod.parkour.client;

import com.vallaren.ulicraftmod.parkour.ParkourBoxesPayload;

import net.createmod.catnip.outliner.Outliner;

/**
 * Draws the parkour boxes the server sends, one outline per box.
 */
public class ParkourOutlines {

    /** How long each snapshot lives. */
    private static final int TTL = 15;

    /** Slot names are reused per index, so a new snapshot replaces the old outlines instead of stacking them. */
    private static final String SLOT_PREFIX = "ulicraftmod_parkour_";

    private ParkourOutlines() {
    }

    /**
     * Slots are keyed by list index only. A snapshot with fewer boxes leaves the higher slots
     * unchanged, so those outlines stay until their TTL runs out.
     */
    public static void handle(ParkourBoxesPayload payload) {
        Outliner outliner = Outliner.getInstance();
        for (int i = 0; i < payload.boxes().size(); i++) {
            ParkourBoxesPayload.Box box = payload.boxes().get(i);
            outliner.showAABB(SLOT_PREFIX + i, box.aabb(), TTL)
                    .colored(box.rgb())
                    .lineWidth(1f / 32);
        }
    }
}
