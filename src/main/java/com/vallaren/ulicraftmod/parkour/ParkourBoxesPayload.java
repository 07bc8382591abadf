/*
 * Sends a list of boxes, each with an RGB colour, as a custom network payload. write puts a VarInt
 * count first, then for each box six doubles (min x, y, z, then max x, y, z) and an int colour.
 * read takes them back in exactly that order, so the two methods must change together.
 */
package com.vallaren.ulicraftmod.parkour;

import com.vallaren.ulicraftmod.ModConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.phys.AABB;

/** Boxes to render, each with an RGB colour. */
public record ParkourBoxesPayload(List<ParkourBoxesPayload.Box> boxes) implements CustomPacketPayload {

    public record Box(AABB aabb, int rgb) {
    }

    /**
     * The payload type id is parkour_boxes in the mod's namespace, and type() returns it.
     */
    public static final Type<ParkourBoxesPayload> TYPE =
            new Type<>(ModConstants.asResource("parkour_boxes"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ParkourBoxesPayload> STREAM_CODEC =
            StreamCodec.of(ParkourBoxesPayload::write, ParkourBoxesPayload::read);

    private static void write(RegistryFriendlyByteBuf buf, ParkourBoxesPayload payload) {
        // After the count, each box takes 52 bytes (six doubles of 8 bytes plus a 4-byte int), so
        // two boxes take a 1-byte VarInt plus 104 bytes.
        buf.writeVarInt(payload.boxes.size());
        for (Box box : payload.boxes) {
            buf.writeDouble(box.aabb().minX);
            buf.writeDouble(box.aabb().minY);
            buf.writeDouble(box.aabb().minZ);
            buf.writeDouble(box.aabb().maxX);
            buf.writeDouble(box.aabb().maxY);
            buf.writeDouble(box.aabb().maxZ);
            buf.writeInt(box.rgb());
        }
    }

    private static ParkourBoxesPayload read(RegistryFriendlyByteBuf buf) {
        int count = buf.readVarInt();
        // The list is sized up front from the count read off the buffer.
        List<Box> boxes = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            boxes.add(new Box(new AABB(buf.readDouble(), buf.readDouble(), buf.readDouble(),
                    buf.readDouble(), buf.readDouble(), buf.readDouble()), buf.readInt()));
        }
        return new ParkourBoxesPayload(boxes);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
