// Stand-in for Minecraft's EntitySelectorParser: reads @a/@p/@r/@s/@e/@n with [distance/limit/sort/name/tag], a name or a UUID.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public class EntitySelectorParser {
    public static final SimpleCommandExceptionType ERROR_INVALID_NAME_OR_UUID = simple("argument.entity.invalid", "Invalid name or UUID");
    public static final DynamicCommandExceptionType ERROR_UNKNOWN_SELECTOR_TYPE = dynamic("argument.entity.selector.unknown", "Unknown selector type '%s'");
    public static final SimpleCommandExceptionType ERROR_SELECTORS_NOT_ALLOWED = simple("argument.entity.selector.not_allowed", "Selector not allowed");
    public static final SimpleCommandExceptionType ERROR_MISSING_SELECTOR_TYPE = simple("argument.entity.selector.missing", "Missing selector type");
    public static final SimpleCommandExceptionType ERROR_EXPECTED_END_OF_OPTIONS = simple("argument.entity.options.unterminated", "Expected end of options");
    public static final DynamicCommandExceptionType ERROR_EXPECTED_OPTION_VALUE = dynamic("argument.entity.options.valueless", "Expected value for option '%s'");
    public static final DynamicCommandExceptionType ERROR_UNKNOWN_OPTION = dynamic("argument.entity.options.unknown", "Unknown option '%s'");
    public static final SimpleCommandExceptionType ERROR_RANGE_EMPTY = simple("argument.range.empty", "Expected value or range of values");
    public static final SimpleCommandExceptionType ERROR_DISTANCE_NEGATIVE = simple("argument.entity.options.distance.negative", "Distance cannot be negative");
    public static final SimpleCommandExceptionType ERROR_LIMIT_TOO_SMALL = simple("argument.entity.options.limit.toosmall", "Limit must be at least 1");
    public static final DynamicCommandExceptionType ERROR_SORT_UNKNOWN = dynamic("argument.entity.options.sort.irreversible", "Invalid or unknown sort type '%s'");

    private final StringReader reader;
    private final boolean allowSelectors;
    private int maxResults;
    private boolean includesEntities;
    private boolean worldLimited;
    private Predicate<Entity> predicate = e -> true;
    private Double minDistance;
    private Double maxDistance;
    private EntitySelector.Order order = EntitySelector.Order.ARBITRARY;
    private boolean currentEntity;
    private String playerName;
    private UUID entityUUID;
    private boolean usesSelectors;

    public EntitySelectorParser(StringReader reader, boolean allowSelectors) {
        this.reader = reader;
        this.allowSelectors = allowSelectors;
    }

    private static SimpleCommandExceptionType simple(String key, String text) {
        return new SimpleCommandExceptionType(Component.translatableWithFallback(key, text));
    }

    private static DynamicCommandExceptionType dynamic(String key, String text) {
        return new DynamicCommandExceptionType(arg -> Component.translatableWithFallback(key, text, arg));
    }

    public EntitySelector parse() throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            if (!allowSelectors) throw ERROR_SELECTORS_NOT_ALLOWED.createWithContext(reader);
            reader.skip();
            parseSelector(start);
        } else {
            parseNameOrUUID(start);
        }
        return new EntitySelector(maxResults, includesEntities, worldLimited, predicate, minDistance, maxDistance, order,
                currentEntity, playerName, entityUUID, usesSelectors);
    }

    private void parseNameOrUUID(int start) throws CommandSyntaxException {
        String name = reader.readString();
        try {
            entityUUID = UUID.fromString(name);
            includesEntities = true;
        } catch (IllegalArgumentException e) {
            if (name.isEmpty() || name.length() > 16) {
                reader.setCursor(start);
                throw ERROR_INVALID_NAME_OR_UUID.createWithContext(reader);
            }
            playerName = name;
        }
        maxResults = 1;
    }

    private void parseSelector(int start) throws CommandSyntaxException {
        usesSelectors = true;
        if (!reader.canRead()) throw ERROR_MISSING_SELECTOR_TYPE.createWithContext(reader);
        char type = reader.read();
        switch (type) {
            case 'p' -> { maxResults = 1; order = EntitySelector.Order.NEAREST; predicate = Entity::isAlive; }
            case 'a' -> maxResults = EntitySelector.INFINITE;
            case 'r' -> { maxResults = 1; order = EntitySelector.Order.RANDOM; predicate = Entity::isAlive; }
            case 's' -> { maxResults = 1; includesEntities = true; currentEntity = true; }
            case 'e' -> { maxResults = EntitySelector.INFINITE; includesEntities = true; predicate = Entity::isAlive; }
            case 'n' -> { maxResults = 1; includesEntities = true; order = EntitySelector.Order.NEAREST; predicate = Entity::isAlive; }
            default -> {
                reader.setCursor(start);
                throw ERROR_UNKNOWN_SELECTOR_TYPE.createWithContext(reader, "@" + type);
            }
        }
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            parseOptions();
        }
    }

    private void parseOptions() throws CommandSyntaxException {
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != ']') {
            reader.skipWhitespace();
            int start = reader.getCursor();
            String option = reader.readString();
            reader.skipWhitespace();
            if (!reader.canRead() || reader.peek() != '=') {
                reader.setCursor(start);
                throw ERROR_EXPECTED_OPTION_VALUE.createWithContext(reader, option);
            }
            reader.skip();
            reader.skipWhitespace();
            applyOption(option, start);
            reader.skipWhitespace();
            if (!reader.canRead()) continue;
            if (reader.peek() == ',') {
                reader.skip();
            } else if (reader.peek() != ']') {
                throw ERROR_EXPECTED_END_OF_OPTIONS.createWithContext(reader);
            }
        }
        if (!reader.canRead()) throw ERROR_EXPECTED_END_OF_OPTIONS.createWithContext(reader);
        reader.skip();
    }

    private boolean negated() {
        reader.skipWhitespace();
        if (reader.canRead() && reader.peek() == '!') {
            reader.skip();
            reader.skipWhitespace();
            return true;
        }
        return false;
    }

    /**
     * Only distance, limit, sort, name and tag are understood here. Minecraft's parser also takes
     * options such as x, y, z, type, level, gamemode, team, scores and nbt, which end in the
     * unknown-option error in this stub.
     */
    private void applyOption(String option, int start) throws CommandSyntaxException {
        // No option is refused for repeating or for not fitting the selector. A second distance,
        // limit or sort silently replaces the first, and limit or sort are accepted on @s.
        // Minecraft rejects these with its option-not-applicable error.
        switch (option) {
            case "distance" -> {
                int at = reader.getCursor();
                Double[] range = readRange();
                if (range[0] != null && range[0] < 0 || range[1] != null && range[1] < 0) {
                    reader.setCursor(at);
                    throw ERROR_DISTANCE_NEGATIVE.createWithContext(reader);
                }
                minDistance = range[0];
                maxDistance = range[1];
                worldLimited = true;
            }
            case "limit" -> {
                int at = reader.getCursor();
                int limit = reader.readInt();
                if (limit < 1) {
                    reader.setCursor(at);
                    throw ERROR_LIMIT_TOO_SMALL.createWithContext(reader);
                }
                maxResults = limit;
            }
            case "sort" -> {
                int at = reader.getCursor();
                String sort = reader.readUnquotedString();
                order = switch (sort) {
                    case "nearest" -> EntitySelector.Order.NEAREST;
                    case "furthest" -> EntitySelector.Order.FURTHEST;
                    case "random" -> EntitySelector.Order.RANDOM;
                    case "arbitrary" -> EntitySelector.Order.ARBITRARY;
                    default -> {
                        reader.setCursor(at);
                        throw ERROR_SORT_UNKNOWN.createWithContext(reader, sort);
                    }
                };
            }
            case "name" -> {
                boolean not = negated();
                String name = reader.readString();
                predicate = predicate.and(e -> e.getName().getString().equals(name) != not);
            }
            case "tag" -> {
                boolean not = negated();
                String tag = reader.readUnquotedString();
                predicate = predicate.and(e -> (tag.isEmpty() ? e.getTags().isEmpty() : e.getTags().contains(tag)) != not);
            }
            default -> {
                reader.setCursor(start);
                throw ERROR_UNKNOWN_OPTION.createWithContext(reader, option);
            }
        }
    }

    /** A range as {@code 5}, {@code ..5}, {@code 5..} or {@code 1..5}: {min, max}, null for an open end. */
    private Double[] readRange() throws CommandSyntaxException {
        if (!reader.canRead()) throw ERROR_RANGE_EMPTY.createWithContext(reader);
        int start = reader.getCursor();
        Double min = readRangeNumber();
        Double max = min;
        if (reader.canRead(2) && reader.peek() == '.' && reader.peek(1) == '.') {
            reader.skip();
            reader.skip();
            max = readRangeNumber();
            if (min == null && max == null) {
                reader.setCursor(start);
                throw ERROR_RANGE_EMPTY.createWithContext(reader);
            }
        } else if (min == null) {
            throw ERROR_RANGE_EMPTY.createWithContext(reader);
        }
        return new Double[]{min, max};
    }

    private Double readRangeNumber() throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && (Character.isDigit(reader.peek()) || reader.peek() == '-'
                || reader.peek() == '.' && !(reader.canRead(2) && reader.peek(1) == '.'))) reader.skip();
        String number = reader.getString().substring(start, reader.getCursor());
        if (number.isEmpty()) return null;
        try {
            return Double.parseDouble(number);
        } catch (NumberFormatException e) {
            reader.setCursor(start);
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.readerInvalidDouble().createWithContext(reader, number);
        }
    }
}
