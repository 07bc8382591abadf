package com.vallaren.ulicraftmod.uligames.client;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.config.ui.EditConfigScreen;
import dev.ftb.mods.ftblibrary.ui.BaseScreen;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collects the {@code <placeholder>} fields of a command in an FTB Library
 * config dialog, then hands on the filled command.
 */
public final class PanelForms {

    /** A {@code <placeholder>}: lowercase letters, digits and underscores. */
    private static final Pattern PLACEHOLDER = Pattern.compile("<([a-z0-9_]+)>");

    /**
     * Placeholder shown as a checkbox: the form only submits when it is
     * ticked, and the placeholder itself is removed from the command.
     */
    public static final String CONFIRM = "confirm";

    private static final String FIELD_KEY = "ulicraftmod.panel.field.";

    private PanelForms() {}

    /** @return Whether this command needs a form before it can be run. */
    public static boolean needsForm(final String command) {
        // Any one placeholder anywhere in the command is enough.
        return PLACEHOLDER.matcher(command).find();
    }

    /**
     * Opens one form holding every field {@code command} asks for, in
     * template order, and hands the filled command to {@code onComplete} —
     * or reopens {@code back} when the player cancels or leaves the confirm
     * box unticked.
     */
    public static void prompt(final String command, final BaseScreen back, final Consumer<String> onComplete) {
        final Map<String, String> fields = new LinkedHashMap<>();
        final Matcher matcher = PLACEHOLDER.matcher(command);
        while (matcher.find()) {
            // The LinkedHashMap keeps template order. A placeholder used twice gets one field, and
            // fill() replaces every occurrence.
            fields.put(matcher.group(1), "");
        }
        final boolean danger = fields.containsKey(CONFIRM);
        // Held in an array so the checkbox callback can write it from inside the lambda.
        final boolean[] engaged = {false};

        final ConfigGroup group = new ConfigGroup("ulicraftmod.panel.form", accepted -> {
            // An unticked confirm box counts as a cancel, and the command is not run.
            if (!accepted || (danger && !engaged[0])) {
                back.openGui();
                return;
            }
            onComplete.accept(fill(command, fields));
        });
        fields.keySet().forEach(name -> {
            if (CONFIRM.equals(name)) {
                // Unticked by default.
                group.addBool(name, false, v -> engaged[0] = v, false)
                        .setNameKey(FIELD_KEY + name);
                return;
            }
            group.addString(name, "", v -> fields.put(name, v), "")
                    .setNameKey(FIELD_KEY + name);
        });
        new EditConfigScreen(group).openGui();
    }

    /**
     * Substitutes the gathered values, drops the confirm placeholder and
     * collapses the whitespace left behind by blank fields.
     */
    private static String fill(final String command, final Map<String, String> fields) {
        String out = command;
        for (final Map.Entry<String, String> field : fields.entrySet()) {
            // The confirm placeholder always becomes empty, while other values are trimmed.
            final String value = CONFIRM.equals(field.getKey()) ? "" : field.getValue().trim();
            out = out.replace("<" + field.getKey() + ">", value);
        }
        // Blank fields leave double or trailing spaces, e.g. "kick bob <reason>" with no reason
        // becomes "kick bob".
        return out.replaceAll("\\s+", " ").trim();
    }
}
