// Stand-in for Minecraft's Entity: position, rotation, motion, fire, tags, removal and identity.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityMountEvent;

import org.jetbrains.annotations.Nullable;

public abstract class Entity implements CommandSource {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private Level level;
    protected UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    public double xo, yo, zo;
    private float yRot, xRot;
    public float yRotO, xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    public boolean hurtMarked;
    public float fallDistance;
    public int tickCount;
    public int invulnerableTime;
    private int remainingFireTicks;
    private boolean invulnerable, noGravity, shiftKeyDown;
    private final Set<String> tags = new HashSet<>();
    private @Nullable RemovalReason removalReason;
    private @Nullable Entity vehicle;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }

    public int getId() { return id; }

    public UUID getUUID() { return uuid; }

    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public String getStringUUID() { return uuid.toString(); }

    public Level level() { return level; }

    protected void setLevel(Level level) { this.level = level; }

    public @Nullable MinecraftServer getServer() { return level.getServer(); }

    public RegistryAccess registryAccess() { return level.registryAccess(); }

    public DamageSources damageSources() { return level.damageSources(); }

    // ---- position and rotation

    public Vec3 position() { return position; }

    public double getX() { return position.x; }

    public double getY() { return position.y; }

    public double getZ() { return position.z; }

    public double getEyeY() { return position.y + getEyeHeight(); }

    public float getEyeHeight() { return type.eyeHeight(); }

    public Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }

    public BlockPos blockPosition() { return BlockPos.containing(getX(), getY(), getZ()); }

    public AABB getBoundingBox() {
        double w = type.getWidth() / 2.0;
        return new AABB(getX() - w, getY(), getZ() - w, getX() + w, getY() + type.getHeight(), getZ() + w);
    }

    public void setPos(double x, double y, double z) { this.position = new Vec3(x, y, z); }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public void setOldPosAndRot() {
        xo = getX();
        yo = getY();
        zo = getZ();
        yRotO = yRot;
        xRotO = xRot;
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }

    public void moveTo(Vec3 pos, float yRot, float xRot) { moveTo(pos.x, pos.y, pos.z, yRot, xRot); }

    public void moveTo(double x, double y, double z) { moveTo(x, y, z, yRot, xRot); }

    public void teleportTo(double x, double y, double z) { moveTo(x, y, z, yRot, xRot); }

    public float getYRot() { return yRot; }

    public void setYRot(float yRot) { if (Float.isFinite(yRot)) this.yRot = yRot; }

    public float getXRot() { return xRot; }

    /**
     * Clamps to -90..90 on every call; vanilla's setXRot stores the finite value as given.
     */
    public void setXRot(float xRot) { if (Float.isFinite(xRot)) this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot)); }

    public Vec2 getRotationVector() { return new Vec2(xRot, yRot); }

    public Vec3 getLookAngle() { return calculateViewVector(xRot, yRot); }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double cosPitch = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cosPitch, -Math.sin(pitch), Math.cos(yaw) * cosPitch);
    }

    /** stand-in: face a point from the eyes (vanilla takes an EntityAnchorArgument.Anchor too). */
    public void lookAt(Vec3 target) {
        double dx = target.x - getX(), dy = target.y - getEyeY(), dz = target.z - getZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        setXRot(wrapDegrees((float) -Math.toDegrees(Math.atan2(dy, horizontal))));
        setYRot(wrapDegrees((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F));
        yRotO = getYRot();
        xRotO = getXRot();
    }

    private static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) wrapped -= 360.0F;
        if (wrapped < -180.0F) wrapped += 360.0F;
        return wrapped;
    }

    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }

    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x, dy = getY() - y, dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 pos) { return distanceToSqr(pos.x, pos.y, pos.z); }

    public double distanceToSqr(Entity other) { return distanceToSqr(other.position()); }

    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }

    // ---- state

    public int getRemainingFireTicks() { return remainingFireTicks; }

    public void setRemainingFireTicks(int ticks) { this.remainingFireTicks = ticks; }

    public void clearFire() { setRemainingFireTicks(0); }

    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }

    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }

    public boolean isShiftKeyDown() { return shiftKeyDown; }

    public void setShiftKeyDown(boolean down) { this.shiftKeyDown = down; }

    public boolean isSpectator() { return false; }

    public Set<String> getTags() { return tags; }

    public boolean addTag(String tag) { return tags.size() < 1024 && tags.add(tag); }

    public boolean isAlive() { return !isRemoved(); }

    public @Nullable Entity getVehicle() { return vehicle; }

    /** NeoForge posts EntityMountEvent first; a canceled event keeps the entity off. */
    public boolean startRiding(Entity vehicle, boolean force) {
        // force is ignored and the vehicle gets no passenger entry; vanilla checks whether riding
        // is allowed and adds this entity to the vehicle's passengers.
        if (vehicle == this.vehicle || vehicle == this) return false;
        if (NeoForge.EVENT_BUS.post(new EntityMountEvent(this, vehicle, level, true)).isCanceled()) return false;
        this.vehicle = vehicle;
        return true;
    }

    // ---- names and teams

    public Component getName() { return type.getDescription(); }

    public Component getDisplayName() { return PlayerTeam.formatNameForTeam(getTeam(), getName()); }

    public String getScoreboardName() { return getStringUUID(); }

    public @Nullable PlayerTeam getTeam() { return level.getScoreboard().getPlayersTeam(getScoreboardName()); }

    public boolean isAlliedTo(Entity other) {
        PlayerTeam team = getTeam();
        return team != null && team.isAlliedTo(other.getTeam());
    }

    // ---- commands

    protected int getPermissionLevel() { return 0; }

    public boolean hasPermissions(int level) { return getPermissionLevel() >= level; }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), getRotationVector(),
                level instanceof ServerLevel serverLevel ? serverLevel : null, getPermissionLevel(),
                getName().getString(), getDisplayName(), level.getServer(), this);
    }

    @Override
    public void sendSystemMessage(Component message) {
    }

    @Override
    public boolean acceptsSuccess() { return false; }

    @Override
    public boolean acceptsFailure() { return false; }

    @Override
    public boolean shouldInformAdmins() { return false; }

    // ---- ticking, damage and removal

    public void tick() { baseTick(); }

    public void baseTick() {
        setOldPosAndRot();
        tickCount++;
        if (invulnerableTime > 0) invulnerableTime--;
        // No fire-immunity or water check here; vanilla burns off a fire-immune entity's fire
        // faster and puts fire out in water.
        if (remainingFireTicks > 0) {
            if (remainingFireTicks % 20 == 0) hurt(damageSources().onFire(), 1.0F);
            remainingFireTicks--;
        }
    }

    public boolean isInvulnerableTo(DamageSource source) {
        // Bypass is decided by a fixed list of two msgIds instead of vanilla's damage type tag,
        // and there is no fire or fall immunity as vanilla has.
        return isRemoved() || invulnerable && !bypassesInvulnerability(source) && !source.isCreativePlayer();
    }

    protected static boolean bypassesInvulnerability(DamageSource source) {
        String id = source.getMsgId();
        return id.equals("genericKill") || id.equals("outOfWorld");
    }

    public boolean hurt(DamageSource source, float amount) {
        if (!isInvulnerableTo(source)) hurtMarked = true;
        return false;
    }

    public void kill() { remove(RemovalReason.KILLED); }

    public void remove(RemovalReason reason) { setRemoved(reason); }

    public void discard() { remove(RemovalReason.DISCARDED); }

    /**
     * Only records the reason; vanilla's setRemoved also dismounts riders and tells the level's
     * entity callback.
     */
    protected final void setRemoved(RemovalReason reason) { if (removalReason == null) removalReason = reason; }

    public void unsetRemoved() { removalReason = null; }

    public boolean isRemoved() { return removalReason != null; }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + getX() + ", y=" + getY()
                + ", z=" + getZ() + "]";
    }

    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        /**
         * Stored with no shouldDestroy or shouldSave accessor here, unlike vanilla.
         */
        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }
    }
}
