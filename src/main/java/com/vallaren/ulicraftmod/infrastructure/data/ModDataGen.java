/*
 * Registers a server-side data provider that writes a hidden advancement tree backing toast
 * notifications: one root plus one child per Toasts constant. Every advancement's only criterion
 * uses the impossible trigger, so gameplay never earns it and only a direct grant completes it.
 * Children set show-toast on, announce-to-chat off and hidden on, so a grant only pops a toast.
 */
package com.vallaren.ulicraftmod.infrastructure.data;

import com.vallaren.ulicraftmod.uligames.Toasts;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.critereon.ImpossibleTrigger;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.PackOutput;
import net.neoforged.neoforge.common.data.AdvancementProvider;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.data.event.GatherDataEvent;

public class ModDataGen {
    public static void gatherData(GatherDataEvent event) {
        DataGenerator generator = event.getGenerator();
        PackOutput output = generator.getPackOutput();
        CompletableFuture<HolderLookup.Provider> lookupProvider = event.getLookupProvider();

        // Advancements are server data, so this provider runs only when server data is being
        // gathered.
        if (event.includeServer())
            generator.addProvider(true, new AdvancementProvider(output, lookupProvider, event.getExistingFileHelper(), List.of(ModDataGen::toastAdvancements)));
    }

    /** The hidden chain behind {@link Toasts}: no page ever shows it, the toast does. */
    private static void toastAdvancements(HolderLookup.Provider registries, Consumer<AdvancementHolder> saver,
                                          ExistingFileHelper existingFileHelper) {
        Criterion<ImpossibleTrigger.TriggerInstance> impossible = CriteriaTriggers.IMPOSSIBLE
                .createCriterion(new ImpossibleTrigger.TriggerInstance());

        // The root has no display, so it has no visible tab; it exists only as the parent the
        // children attach to.
        AdvancementHolder root = Advancement.Builder.recipeAdvancement()
                .addCriterion("fired", impossible)
                .build(Toasts.ROOT);
        saver.accept(root);

        // Each constant supplies its own id, icon, texts and frame type, so adding a constant adds
        // one advancement file on the next data run.
        for (Toasts toast : Toasts.values()) {
            saver.accept(Advancement.Builder.recipeAdvancement()
                    .parent(root)
                    .display(toast.icon(), toast.title(), toast.description(), null,
                            toast.type(), true, false, true)
                    .addCriterion("fired", impossible)
                    .build(toast.id()));
        }
    }
}
