/*
 * Client screen that lists the reward bindings from a BindEditorPayload, sorted, beneath a "New
 * binding" button. Editing copies a BindRequest into a mutable Holder, and an FTB Library config
 * group's setters write into it. On accept the Holder is rebuilt into a request and sent as a
 * BindApplyPayload with delete false, and that closes the screen. Cancelling reopens the list.
 * Deleting sends the unchanged row with delete true.
 */
package com.vallaren.ulicraftmod.uligames.client;

import com.vallaren.ulicraftmod.parkour.TimeUtil;
import com.vallaren.ulicraftmod.uligames.BindApplyPayload;
import com.vallaren.ulicraftmod.uligames.BindEditorPayload;
import com.vallaren.ulicraftmod.uligames.BindRequest;
import com.vallaren.ulicraftmod.uligames.Policy;
import com.vallaren.ulicraftmod.uligames.Trigger;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.config.NameMap;
import dev.ftb.mods.ftblibrary.config.ui.EditConfigScreen;
import dev.ftb.mods.ftblibrary.icon.Icons;
import dev.ftb.mods.ftblibrary.ui.ContextMenuItem;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.SimpleTextButton;
import dev.ftb.mods.ftblibrary.ui.misc.ButtonListBaseScreen;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * One row per reward binding, plus a button to create a new one. Left click
 * edits a binding, right click offers to delete it.
 */
public class BindListScreen extends ButtonListBaseScreen {

    /**
     * Snapshot supplying rows, game names and reward ids; this screen only reads it.
     */
    private final BindEditorPayload data;

    public BindListScreen(final BindEditorPayload data) {
        this.data = data;
        setTitle(Component.translatableWithFallback("ulicraftmod.panel.bindings", "Reward bindings"));
        setHasSearchBox(true);
    }

    @Override
    public void addButtons(final Panel panel) {
        // The create button always comes first and passes creating true, so the dialog uses the
        // bind_new title key.
        panel.add(SimpleTextButton.create(panel,
                Component.translatableWithFallback("ulicraftmod.panel.bind_new", "New binding")
                        .withStyle(ChatFormatting.GREEN),
                Icons.ADD, b -> edit(blank(), true)));

        for (final BindRequest row : sorted()) {
            panel.add(SimpleTextButton.create(panel, label(row), Icons.MONEY_BAG, b -> {
                // Right click offers a single Delete item; the lambda captures this row, so
                // exactly the displayed binding is sent with delete true.
                if (b.isRight()) {
                    openContextMenu(List.of(new ContextMenuItem(
                            Component.translatableWithFallback("ulicraftmod.panel.bind_delete", "Delete"),
                            Icons.BIN, ignored -> send(row, true))));
                } else {
                    edit(row, false);
                }
            }, detail(row)));
        }
    }

    private List<BindRequest> sorted() {
        // Sorts a copy so the payload's own list is left untouched.
        final List<BindRequest> rows = new ArrayList<>(data.rows());
        // Game, scope and trigger compare as strings, then threshold as a number, so a negative
        // (no threshold) row sorts before one at 30000.
        rows.sort(Comparator.comparing(BindRequest::game)
                .thenComparing(BindRequest::scope)
                .thenComparing(BindRequest::trigger)
                .thenComparingLong(BindRequest::threshold));
        return rows;
    }

    private Component label(final BindRequest row) {
        return Component.literal(row.game() + " " + row.scope() + "/" + row.trigger())
                .append(Component.literal(" → " + row.rewardId()).withStyle(ChatFormatting.YELLOW));
    }

    private Component detail(final BindRequest row) {
        final StringBuilder text = new StringBuilder(row.policy());
        // Negative thresholds are left out; a zero or positive one is shown through
        // TimeUtil.format.
        if (row.threshold() >= 0) text.append("  ≤ ").append(TimeUtil.format(row.threshold()));
        if (row.dailyMax() > 0) text.append("  max ").append(row.dailyMax()).append("/day");
        // Integer division by 20 ticks per second: 50 ticks shows "2s", and 10 ticks shows "0s".
        if (row.cooldownTicks() > 0) text.append("  cd ").append(row.cooldownTicks() / 20).append("s");
        return Component.literal(text.toString()).withStyle(ChatFormatting.GRAY);
    }

    /** A fresh binding: first game, any scope, first trigger, first reward, repeat. */
    private BindRequest blank() {
        // With no games or rewards listed, the game falls back to "parkour" and the reward to "".
        final String game = data.games().isEmpty() ? "parkour" : data.games().getFirst();
        final String reward = data.rewardIds().isEmpty() ? "" : data.rewardIds().getFirst();
        // Zero daily max and zero cooldown are the values detail() hides.
        return new BindRequest(game, "*", Trigger.names().getFirst(), BindRequest.NO_THRESHOLD, reward, Policy.REPEAT.getSerializedName(), 0, 0);
    }

    /**
     * Game, trigger, reward and policy come from fixed menus; scope and the
     * numbers are typed. Accepting sends the binding, cancelling reopens the
     * list.
     */
    private void edit(final BindRequest row, final boolean creating) {
        // BindRequest fields cannot be set, so the config setters write into this Holder instead.
        final Holder held = new Holder(row);
        final ConfigGroup group = new ConfigGroup(
                creating ? "ulicraftmod.panel.bind_new" : "ulicraftmod.panel.bindings", accepted -> {
            // send closes the screen; only cancelling returns to this list.
            if (accepted) send(held.toRequest(), false);
            else openGui();
        });

        // Each enum menu gets the held value as its current value, and the list's first entry as
        // its default.
        group.addEnum("game", held.game, g -> held.game = g, names(data.games()));
        group.addString("scope", held.scope, s -> held.scope = s, "*");
        group.addEnum("trigger", held.trigger, t -> held.trigger = t, names(Trigger.names()));
        // Threshold has a default and minimum of -1 and ranges up to Long.MAX_VALUE.
        group.addLong("threshold", held.threshold, t -> held.threshold = t, -1, -1, Long.MAX_VALUE);
        group.addEnum("reward", held.rewardId, r -> held.rewardId = r, names(data.rewardIds()));
        group.addEnum("policy", held.policy, p -> held.policy = p, names(Policy.names()));
        // Daily max and cooldown default to 0 and cannot go below 0.
        group.addInt("daily_max", held.dailyMax, m -> held.dailyMax = m, 0, 0, Integer.MAX_VALUE);
        group.addInt("cooldown_ticks", held.cooldownTicks, c -> held.cooldownTicks = c, 0, 0, Integer.MAX_VALUE);

        new EditConfigScreen(group).openGui();
    }

    private static NameMap<String> names(final List<String> values) {
        // An empty list becomes a single "" entry so the menu still has a default; with no rewards
        // the reward menu offers only "".
        final List<String> safe = values.isEmpty() ? List.of("") : values;
        return NameMap.of(safe.getFirst(), safe).create();
    }

    private void send(final BindRequest request, final boolean delete) {
        PacketDistributor.sendToServer(new BindApplyPayload(request, delete));
        // Closes every screen rather than returning to the list.
        Minecraft.getInstance().setScreen(null);
    }

    /** Mutable copy of a binding that the config screen writes into. */
    private static final class Holder {
        private String game;
        private String scope;
        private String trigger;
        private long threshold;
        private String rewardId;
        private String policy;
        private int dailyMax;
        private int cooldownTicks;

        /**
         * Copies all eight components, which toRequest passes back in the same order.
         */
        private Holder(final BindRequest from) {
            this.game = from.game();
            this.scope = from.scope();
            this.trigger = from.trigger();
            this.threshold = from.threshold();
            this.rewardId = from.rewardId();
            this.policy = from.policy();
            this.dailyMax = from.dailyMax();
            this.cooldownTicks = from.cooldownTicks();
        }

        private BindRequest toRequest() {
            return new BindRequest(game, scope, trigger, threshold, rewardId, policy, dailyMax, cooldownTicks);
        }
    }
}
