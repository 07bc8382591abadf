package com.vallaren.ulicraftmod.uligames;

import com.vallaren.ulicraftmod.ModConstants;

import java.util.Arrays;
import java.util.List;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/**
 * The toasts this feature can show. Each one is backed by an advancement under {@code toast/}; firing it
 * revokes and re-awards that advancement's criterion so the toast appears again every time.
 */
public enum Toasts {
    // Titles and descriptions are the English fallbacks for the translation keys.
    REWARD("reward", "Reward earned", "A game paid out", Items.EMERALD, AdvancementType.TASK),
    MATCH_WON("match_won", "Match won", "You took the match", Items.DIAMOND_SWORD, AdvancementType.GOAL),
    NEW_RECORD("new_record", "New record", "Nobody has done it faster", Items.CLOCK, AdvancementType.CHALLENGE),
    /**
     * Each path builds both the advancement id and the translation keys. Renaming one needs a
     * matching advancement under toast/ and new keys, or show() silently does nothing.
     */
    INVITE("invite", "A game is filling", "Click the chat line to join", Items.BELL, AdvancementType.TASK);

    /** Id of the root toast advancement. */
    public static final ResourceLocation ROOT = ModConstants.asResource("toast/root");

    /** The criterion revoked and awarded to fire a toast. */
    public static final String CRITERION = "fired";

    private final String path;
    private final String english;
    private final String description;
    private final Item icon;
    private final AdvancementType type;

    Toasts(String path, String english, String description, Item icon, AdvancementType type) {
        this.path = path;
        this.english = english;
        this.description = description;
        this.icon = icon;
        this.type = type;
    }

    public ResourceLocation id() {
        return ModConstants.asResource("toast/" + path);
    }

    /** The suffix of {@link #id()}. */
    public String path() {
        return path;
    }

    /** Null when no entry has that path. */
    @Nullable
    public static Toasts byName(String name) {
        for (Toasts toast : values()) {
            // Matches the path, not the constant name: "match_won" finds MATCH_WON, "MATCH_WON"
            // finds nothing. A null name also finds nothing.
            if (toast.path.equals(name)) return toast;
        }
        return null;
    }

    public static List<String> paths() {
        // In declaration order.
        return Arrays.stream(values()).map(Toasts::path).toList();
    }

    /** Translation key for the title; {@link #english()} is its fallback. */
    public String titleKey() {
        return "ulicraftmod.uligames.toast." + path + ".title";
    }

    public String descriptionKey() {
        return "ulicraftmod.uligames.toast." + path + ".description";
    }

    /** The English title, shown when the key has no translation. */
    public String english() {
        return english;
    }

    public String descriptionEnglish() {
        return description;
    }

    public Item icon() {
        return icon;
    }

    public AdvancementType type() {
        return type;
    }

    public Component title() {
        // The English text is only shown when the client has no translation for the key.
        return Component.translatableWithFallback(titleKey(), english);
    }

    public Component description() {
        return Component.translatableWithFallback(descriptionKey(), description);
    }

    /**
     * Fire this toast at one player. A no-op when the backing advancement isn't loaded.
     */
    public void show(ServerPlayer player) {
        AdvancementHolder holder = player.server.getAdvancements().get(id());
        // Happens when no toast/ advancement with this path is loaded.
        if (holder == null) return;

        // Revoke first so the award counts as new and the toast shows again.
        PlayerAdvancements advancements = player.getAdvancements();
        // Swapping these two would award an already-held criterion, which shows nothing, and then
        // leave it revoked.
        advancements.revoke(holder, CRITERION);
        advancements.award(holder, CRITERION);
    }
}
