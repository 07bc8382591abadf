// Stand-in for Minecraft's EntitySelector: a parsed @a/@p/@r/@s/@e/@n selector, player name or UUID, and its search.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Predicate;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class EntitySelector {
    public static final int INFINITE = Integer.MAX_VALUE;

    /** How the found entities are ordered before the limit applies. */
    enum Order { ARBITRARY, NEAREST, FURTHEST, RANDOM }

    private final int maxResults;
    private final boolean includesEntities;
    private final boolean worldLimited;
    private final Predicate<Entity> predicate;
    private final Double minDistance;
    private final Double maxDistance;
    private final Order order;
    private final boolean currentEntity;
    @Nullable private final String playerName;
    @Nullable private final UUID entityUUID;
    private final boolean usesSelector;

    EntitySelector(int maxResults, boolean includesEntities, boolean worldLimited, Predicate<Entity> predicate, Double minDistance,
                   Double maxDistance, Order order, boolean currentEntity,
                   @Nullable String playerName, @Nullable UUID entityUUID, boolean usesSelector) {
        this.maxResults = maxResults;
        this.includesEntities = includesEntities;
        this.worldLimited = worldLimited;
        this.predicate = predicate;
        this.minDistance = minDistance;
        this.maxDistance = maxDistance;
        this.order = order;
        this.currentEntity = currentEntity;
        this.playerName = playerName;
        this.entityUUID = entityUUID;
        this.usesSelector = usesSelector;
    }

    public int getMaxResults() { return maxResults; }
    public boolean includesEntities() { return includesEntities; }
    public boolean isSelfSelector() { return currentEntity; }

    private void checkPermissions(CommandSourceStack source) throws CommandSyntaxException {
        if (usesSelector && !source.hasPermission(2)) throw EntityArgument.ERROR_SELECTORS_NOT_ALLOWED.create();
    }

    public Entity findSingleEntity(CommandSourceStack source) throws CommandSyntaxException {
        checkPermissions(source);
        List<? extends Entity> list = findEntities(source);
        if (list.isEmpty()) throw EntityArgument.NO_ENTITIES_FOUND.create();
        if (list.size() > 1) throw EntityArgument.ERROR_NOT_SINGLE_ENTITY.create();
        return list.getFirst();
    }

    public List<? extends Entity> findEntities(CommandSourceStack source) throws CommandSyntaxException {
        checkPermissions(source);
        if (!includesEntities) return findPlayers(source);
        if (playerName != null) {
            ServerPlayer player = source.getServer().getPlayerList().getPlayerByName(playerName);
            return player == null ? List.of() : List.of(player);
        }
        if (entityUUID != null) {
            for (ServerLevel level : source.getServer().getAllLevels()) {
                Entity entity = level.getEntity(entityUUID);
                if (entity != null) return List.of(entity);
            }
            return List.of();
        }
        // Unlike Minecraft, this selector has no x/y/z position override and no dx/dy/dz box.
        // Distance tests and sorting always use the source's own position.
        Vec3 pos = source.getPosition();
        Predicate<Entity> test = predicate(pos);
        if (currentEntity) {
            Entity self = source.getEntity();
            return self != null && test.test(self) ? List.of(self) : List.of();
        }
        List<Entity> found = new ArrayList<>();
        if (worldLimited) addEntities(found, source.getLevel(), test);
        else for (ServerLevel level : source.getServer().getAllLevels()) addEntities(found, level, test);
        return sortAndLimit(pos, found);
    }

    /**
     * Minecraft asks each level only for entities inside the selector's box, and for arbitrary
     * order it stops at the result limit. This stub instead tests every entity and player in the
     * level and trims the list only in sortAndLimit.
     */
    private static void addEntities(List<Entity> found, ServerLevel level, Predicate<Entity> test) {
        Set<Entity> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Entity entity : level.getAllEntities()) if (seen.add(entity) && test.test(entity)) found.add(entity);
        for (ServerPlayer player : level.players()) if (seen.add(player) && test.test(player)) found.add(player);
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        checkPermissions(source);
        List<ServerPlayer> list = findPlayers(source);
        if (list.size() != 1) throw EntityArgument.NO_PLAYERS_FOUND.create();
        return list.getFirst();
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) throws CommandSyntaxException {
        checkPermissions(source);
        if (playerName != null) {
            ServerPlayer player = source.getServer().getPlayerList().getPlayerByName(playerName);
            return player == null ? List.of() : List.of(player);
        }
        if (entityUUID != null) {
            ServerPlayer player = source.getServer().getPlayerList().getPlayer(entityUUID);
            return player == null ? List.of() : List.of(player);
        }
        Vec3 pos = source.getPosition();
        Predicate<Entity> test = predicate(pos);
        if (currentEntity) {
            return source.getEntity() instanceof ServerPlayer self && test.test(self) ? List.of(self) : List.of();
        }
        List<ServerPlayer> found = new ArrayList<>();
        for (ServerPlayer player : source.getServer().getPlayerList().getPlayers()) {
            if ((!worldLimited || player.level() == source.getLevel()) && test.test(player)) found.add(player);
        }
        return sortAndLimit(pos, found);
    }

    private Predicate<Entity> predicate(Vec3 pos) {
        Predicate<Entity> test = predicate;
        if (minDistance != null || maxDistance != null) {
            test = test.and(e -> {
                double d = e.distanceToSqr(pos);
                return (minDistance == null || d >= minDistance * minDistance) && (maxDistance == null || d <= maxDistance * maxDistance);
            });
        }
        return test;
    }

    private <T extends Entity> List<T> sortAndLimit(Vec3 pos, List<T> found) {
        switch (order) {
            case NEAREST -> found.sort(Comparator.comparingDouble(e -> e.distanceToSqr(pos)));
            case FURTHEST -> found.sort(Comparator.<T>comparingDouble(e -> e.distanceToSqr(pos)).reversed());
            case RANDOM -> Collections.shuffle(found, ThreadLocalRandom.current());
            case ARBITRARY -> { }
        }
        return found.size() > maxResults ? new ArrayList<>(found.subList(0, maxResults)) : found;
    }
}
