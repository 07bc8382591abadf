// Stand-in for Minecraft's Player: profile, inventory, food, cooldowns, melee and messages.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stat;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.PlayerTeam;

import org.jetbrains.annotations.Nullable;

/**
 * Backs the equipment slots with its inventory, and ticks the inventory and cooldowns after the
 * living-entity tick.
 */
public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu inventoryMenu;
    private final GameProfile gameProfile;
    protected FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        setUUID(gameProfile.getId());
        this.gameProfile = gameProfile;
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide, this);
        moveTo(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, yRot, 0.0F);
    }

    public abstract boolean isSpectator();

    public abstract boolean isCreative();

    public GameProfile getGameProfile() { return gameProfile; }

    public Inventory getInventory() { return inventory; }

    public FoodData getFoodData() { return foodData; }

    public ItemCooldowns getCooldowns() { return cooldowns; }

    @Override
    public Component getName() { return Component.literal(gameProfile.getName()); }

    @Override
    public String getScoreboardName() { return gameProfile.getName(); }

    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case BODY -> ItemStack.EMPTY;
            default -> inventory.armor.get(slot.getIndex());
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.setItem(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case BODY -> { }
            default -> inventory.armor.set(slot.getIndex(), stack);
        }
    }

    @Override
    public void tick() {
        // Food data is never ticked here, so hunger and natural healing stay still, unlike vanilla
        // on the server.
        super.tick();
        inventory.tick();
        cooldowns.tick();
    }

    /** Creative and spectator players take no damage but from the void or /kill. */
    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // Vanilla tests the abilities' invulnerable flag instead, and also the drowning, fall and
        // fire damage game rules.
        return super.isInvulnerableTo(source) || (isCreative() || isSpectator()) && !bypassesInvulnerability(source);
    }

    public boolean canHarmPlayer(Player other) {
        PlayerTeam team = getTeam();
        PlayerTeam otherTeam = other.getTeam();
        return team == null || !team.isAlliedTo(otherTeam) || team.isAllowFriendlyFire();
    }

    /** Melee: 1 for a fist, a sword's tier damage (wood 4 ... netherite 8). */
    public void attack(Entity target) {
        if (target == this || isSpectator()) return;
        float damage = 1.0F;
        if (getMainHandItem().getItem() instanceof SwordItem sword) damage = sword.getAttackDamage();
        target.hurt(damageSources().playerAttack(this), damage);
    }

    /** Drops the stack at the player's eyes as an item entity. */
    public @Nullable ItemEntity drop(ItemStack stack, boolean includeThrowerName) { return drop(stack, false, includeThrowerName); }

    /**
     * dropAround and includeThrowerName are ignored here, and the item gets no throw motion,
     * thrower or pickup delay, unlike vanilla.
     */
    public @Nullable ItemEntity drop(ItemStack stack, boolean dropAround, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        if (level() instanceof ServerLevel serverLevel) serverLevel.addFreshEntity(item);
        return item;
    }

    public void displayClientMessage(Component message, boolean overlay) {
    }

    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void awardStat(Stat<?> stat) { awardStat(stat, 1); }

    public void awardStat(Stat<?> stat, int amount) {
    }
}
