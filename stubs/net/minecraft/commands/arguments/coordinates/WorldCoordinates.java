// Stand-in for Minecraft's WorldCoordinates: three world coordinates (absolute or ~relative to the source).
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

/**
 * No equals or hashCode is defined, so two instances compare by identity here, unlike Minecraft's
 * class, which compares the three coordinates.
 */
public class WorldCoordinates implements Coordinates {
    private final WorldCoordinate x;
    private final WorldCoordinate y;
    private final WorldCoordinate z;

    public WorldCoordinates(WorldCoordinate x, WorldCoordinate y, WorldCoordinate z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public Vec3 getPosition(CommandSourceStack source) {
        Vec3 pos = source.getPosition();
        return new Vec3(x.get(pos.x), y.get(pos.y), z.get(pos.z));
    }

    @Override
    public Vec2 getRotation(CommandSourceStack source) {
        Vec2 rot = source.getRotation();
        return new Vec2((float) x.get(rot.x), (float) y.get(rot.y));
    }

    @Override public boolean isXRelative() { return x.isRelative(); }
    @Override public boolean isYRelative() { return y.isRelative(); }
    @Override public boolean isZRelative() { return z.isRelative(); }

    public static WorldCoordinates parseInt(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        WorldCoordinate cx = WorldCoordinate.parseInt(reader);
        expectSpace(reader, start);
        WorldCoordinate cy = WorldCoordinate.parseInt(reader);
        expectSpace(reader, start);
        return new WorldCoordinates(cx, cy, WorldCoordinate.parseInt(reader));
    }

    public static WorldCoordinates parseDouble(StringReader reader, boolean centerCorrect) throws CommandSyntaxException {
        int start = reader.getCursor();
        WorldCoordinate cx = WorldCoordinate.parseDouble(reader, centerCorrect);
        expectSpace(reader, start);
        WorldCoordinate cy = WorldCoordinate.parseDouble(reader, false);
        expectSpace(reader, start);
        return new WorldCoordinates(cx, cy, WorldCoordinate.parseDouble(reader, centerCorrect));
    }

    private static void expectSpace(StringReader reader, int start) throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() != ' ') {
            reader.setCursor(start);
            throw Vec3Argument.ERROR_NOT_COMPLETE.createWithContext(reader);
        }
        reader.skip();
    }
}
