// Stand-in for FTB Library's EditConfigScreen: a config form the console client fills in field order.
package dev.ftb.mods.ftblibrary.config.ui;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.config.ConfigValue;
import dev.ftb.mods.ftblibrary.config.EnumConfig;
import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class EditConfigScreen extends BaseScreen {
    private final ConfigGroup group;

    public EditConfigScreen(ConfigGroup group) { this.group = group; }

    @Override
    public Component getTitle() { return group.getName(); }

    /**
     * No widgets are added in this stub, unlike FTB Library, whose screen lays out a row for each
     * config value with accept and cancel buttons.
     */
    @Override
    public void addWidgets() {}

    @Override
    public void alignWidgets() {}

    @Override
    protected void consolePrint() {
        StringJoiner fields = new StringJoiner(", ");
        for (ConfigValue<?> value : group.getValues()) fields.add(value.id + "=" + current(value));
        Minecraft.getInstance().show("form: " + fields);
    }

    private static <T> String current(ConfigValue<T> value) { return value.getStringFromValue(value.getValue()); }

    // stand-in: the console's `form v1 | v2 ...` (null = cancel). Missing trailing values keep the current ones.
    public void consoleForm(List<String> input) {
        Minecraft mc = Minecraft.getInstance();
        if (input == null) {
            mc.setScreen(null);
            group.save(false);
            return;
        }
        List<ConfigValue<?>> values = group.getValues();
        if (input.size() > values.size()) {
            mc.show("form error: " + input.size() + " values given, the form has " + values.size() + " fields");
            return;
        }
        List<Runnable> assignments = new ArrayList<>();
        for (int i = 0; i < input.size(); i++) {
            ConfigValue<?> value = values.get(i);
            if (!assign(value, input.get(i), assignments)) {
                String choices = value instanceof EnumConfig<?> e ? " (one of " + names(e) + ")" : "";
                mc.show("form error: invalid value '" + input.get(i) + "' for " + value.id + choices);
                return;
            }
        }
        assignments.forEach(Runnable::run);
        mc.setScreen(null);
        group.save(true);
    }

    private static <E> String names(EnumConfig<E> config) {
        StringJoiner names = new StringJoiner(", ");
        for (E v : config.nameMap) names.add(config.nameMap.getName(v));
        return names.toString();
    }

    private static <T> boolean assign(ConfigValue<T> value, String text, List<Runnable> assignments) {
        return value.parse(v -> assignments.add(() -> value.setValue(v)), text);
    }
}
