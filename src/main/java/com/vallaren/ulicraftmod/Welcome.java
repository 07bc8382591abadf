package com.vallaren.ulicraftmod;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Welcome banner. Every player who logs in receives a greeting in rainbow colors: one hue per
 * character, shifted a little further on each letter, so the whole line reads as a rainbow.
 */
@EventBusSubscriber(modid = ModConstants.MODID)
public final class Welcome {

    private static final String TEXT = "Ongi etorri Ulicraft-era!";

    /** How saturated the rainbow is (0 is white, 1 is a pure color). */
    private static final float SATURATION = 0.75F;

    /** How bright the rainbow is (0 is black, 1 is the pure color). */
    private static final float VALUE = 1.0F;

    @SubscribeEvent
    public static void onLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server players get the greeting, which also sends it once from the server side. The
        // pattern binds the cast for the send below.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        player.sendSystemMessage(rainbow(TEXT));
    }

    /**
     * An empty text yields an empty component. The loop never runs, so the division by the length
     * never happens.
     */
    private static Component rainbow(String text) {
        MutableComponent out = Component.empty();
        // Hue is i / length, so it stays in [0, 1). For the 25-character TEXT the first letter
        // sits at hue 0 and the last at 24/25 = 0.96, which keeps the line from wrapping back to
        // the starting color.
        for (int i = 0; i < text.length(); i++) {
            // The hue drives the color of each character, spread over the whole line.
            int rgb = Mth.hsvToRgb(i / (float) text.length(), SATURATION, VALUE);
            out.append(Component.literal(String.valueOf(text.charAt(i)))
                    .withStyle(style -> style.withColor(TextColor.fromRgb(rgb))));
        }
        return out;
    }
}
