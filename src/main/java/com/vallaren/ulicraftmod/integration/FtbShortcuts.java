/*
 * Registers two player panels built from FTB Essentials data: one lists warps, the other kits.
 * Registration runs in common setup's enqueued work, and each builder is later called with the
 * viewing player and arguments, neither of which it reads. Both builders sort names through a
 * TreeSet, which also drops duplicates. Each row gets a yellow name, a gray action hint and a
 * command of the form "warp <name>" or "kit <name>". When nothing is found, a single gray info row
 * is shown instead.
 */
package com.vallaren.ulicraftmod.integration;

import com.vallaren.ulicraftmod.uligames.PanelPayload;
import com.vallaren.ulicraftmod.uligames.PanelScreens;

import dev.ftb.mods.ftbessentials.kit.Kit;
import dev.ftb.mods.ftbessentials.kit.KitManager;
import dev.ftb.mods.ftbessentials.util.FTBEWorldData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

/**
 * Player panels listing the FTB Essentials warps and kits, each row running the matching command.
 */
@EventBusSubscriber(modid = "ulicraftmod", bus = EventBusSubscriber.Bus.MOD)
public final class FtbShortcuts {

    /** Panel id of the warp list. */
    public static final String WARPS = "warps";

    /** Panel id of the kit list. */
    public static final String KITS = "kits";

    private FtbShortcuts() {
    }

    /**
     * enqueueWork runs the registration on the main thread after the parallel setup phase, so the
     * shared panel registry is not written to from several threads.
     */
    @SubscribeEvent
    public static void register(FMLCommonSetupEvent event) {
        event.enqueueWork(() -> {
            PanelScreens.registerPlayer(WARPS, FtbShortcuts::warps);
            PanelScreens.registerPlayer(KITS, FtbShortcuts::kits);
        });
    }

    private static PanelPayload warps(ServerPlayer player, List<String> args) {
        List<PanelPayload.Row> rows = new ArrayList<>();

        // The static world-data instance is checked for null; when it is absent, no warp rows are
        // added and the fallback row below is used.
        FTBEWorldData data = FTBEWorldData.instance;
        if (data != null)
            for (String name : new TreeSet<>(data.warpManager().getNames()))
                rows.add(PanelPayload.Row.of(
                        "ftblibrary:icons/globe",
                        Component.literal(name).withStyle(ChatFormatting.YELLOW),
                        Component.translatableWithFallback("ulicraftmod.panel.warp_go", "Teleport here")
                                .withStyle(ChatFormatting.GRAY),
                        "warp " + name));

        // The fallback is added only when the list is empty, so the panel never sends zero rows.
        if (rows.isEmpty()) rows.add(empty("ulicraftmod.panel.warps_empty", "No warps set"));
        return PanelPayload.of("warps",
                Component.translatableWithFallback("ulicraftmod.panel.warps", "Warps"),
                List.of(), rows);
    }

    private static PanelPayload kits(ServerPlayer player, List<String> args) {
        List<PanelPayload.Row> rows = new ArrayList<>();

        // Example: kits named "tools" and "food" produce rows in the order food, then tools, with
        // commands "kit food" and "kit tools".
        for (String name : new TreeSet<>(names(KitManager.getInstance().allKits())))
            rows.add(PanelPayload.Row.of(
                    "ftblibrary:icons/jacket",
                    Component.literal(name).withStyle(ChatFormatting.YELLOW),
                    Component.translatableWithFallback("ulicraftmod.panel.kit_get", "Take this kit")
                            .withStyle(ChatFormatting.GRAY),
                    "kit " + name));

        if (rows.isEmpty()) rows.add(empty("ulicraftmod.panel.kits_empty", "No kits defined"));
        return PanelPayload.of("kits",
                Component.translatableWithFallback("ulicraftmod.panel.player_kits", "Kits"),
                List.of(), rows);
    }

    /**
     * Copies kit names in the collection's iteration order; sorting is left to the caller.
     */
    private static List<String> names(Collection<Kit> kits) {
        List<String> names = new ArrayList<>(kits.size());
        for (Kit kit : kits) names.add(kit.getKitName());
        return names;
    }

    /**
     * Placeholder row with an info icon, a translated gray message and an empty second line; it
     * uses the text-row form, so it carries no command.
     */
    private static PanelPayload.Row empty(String key, String fallback) {
        return PanelPayload.Row.text(
                "ftblibrary:icons/info",
                Component.translatableWithFallback(key, fallback).withStyle(ChatFormatting.GRAY),
                Component.empty());
    }

}
