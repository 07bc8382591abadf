// Stand-in for Minecraft's WorldCoordinate: one absolute or ~relative coordinate.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.network.chat.Component;

/**
 * Unlike vanilla, equals and hashCode are not overridden, so two coordinates with the same
 * relative flag and value compare unequal, as Object identity decides.
 */
public class WorldCoordinate {
    public static final SimpleCommandExceptionType ERROR_EXPECTED_DOUBLE = new SimpleCommandExceptionType(
            Component.translatableWithFallback("argument.pos.missing.double", "Expected a coordinate"));
    public static final SimpleCommandExceptionType ERROR_EXPECTED_INT = new SimpleCommandExceptionType(
            Component.translatableWithFallback("argument.pos.missing.int", "Expected a block position"));

    private final boolean relative;
    private final double value;

    public WorldCoordinate(boolean relative, double value) {
        this.relative = relative;
        this.value = value;
    }

    public double get(double base) { return relative ? value + base : value; }
    public boolean isRelative() { return relative; }

    public static WorldCoordinate parseDouble(StringReader reader, boolean centerCorrect) throws CommandSyntaxException {
        if (reader.canRead() && reader.peek() == '^') throw Vec3Argument.ERROR_MIXED_TYPE.createWithContext(reader);
        if (!reader.canRead()) throw ERROR_EXPECTED_DOUBLE.createWithContext(reader);
        boolean relative = isRelative(reader);
        int start = reader.getCursor();
        double value = reader.canRead() && reader.peek() != ' ' ? reader.readDouble() : 0.0;
        String text = reader.getString().substring(start, reader.getCursor());
        if (relative && text.isEmpty()) return new WorldCoordinate(true, 0.0);
        if (!text.contains(".") && !relative && centerCorrect) value += 0.5;
        return new WorldCoordinate(relative, value);
    }

    public static WorldCoordinate parseInt(StringReader reader) throws CommandSyntaxException {
        if (reader.canRead() && reader.peek() == '^') throw Vec3Argument.ERROR_MIXED_TYPE.createWithContext(reader);
        if (!reader.canRead()) throw ERROR_EXPECTED_INT.createWithContext(reader);
        boolean relative = isRelative(reader);
        double value = reader.canRead() && reader.peek() != ' ' ? (relative ? reader.readDouble() : reader.readInt()) : 0.0;
        return new WorldCoordinate(relative, value);
    }

    public static boolean isRelative(StringReader reader) {
        if (reader.peek() != '~') return false;
        reader.skip();
        return true;
    }
}
