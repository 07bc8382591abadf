// Stand-in for Minecraft's ComponentSerialization: components to and from vanilla-shaped JSON, as codecs.
package net.minecraft.network.chat;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.codec.StreamCodec;

public class ComponentSerialization {
    public static final Codec<Component> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(Component input, DynamicOps<T> ops, T prefix) {
            // The prefix is ignored and the JSON is converted straight into the target ops,
            // whereas a vanilla codec merges its output into the prefix.
            return DataResult.success(JsonOps.INSTANCE.convertTo(ops, toJson(input)));
        }

        @Override
        public <T> DataResult<Pair<Component, T>> decode(DynamicOps<T> ops, T input) {
            try {
                return DataResult.success(Pair.of(fromJson(ops.convertTo(JsonOps.INSTANCE, input)), ops.empty()));
            } catch (RuntimeException e) {
                return DataResult.error(() -> "Not a text component: " + e.getMessage());
            }
        }
    };

    /** The component as a JSON string (how item names are stored). */
    public static final Codec<Component> FLAT_CODEC = Codec.STRING.xmap(
            s -> fromJson(JsonParser.parseString(s)), c -> toJson(c).toString());

    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = StreamCodec.of(
            (buf, component) -> {
                // Components go over the buffer as varint-prefixed UTF-8 JSON text, whereas
                // vanilla sends them as NBT.
                byte[] bytes = toJson(component).toString().getBytes(StandardCharsets.UTF_8);
                buf.writeVarInt(bytes.length);
                buf.writeBytes(bytes);
            },
            buf -> {
                byte[] bytes = new byte[buf.readVarInt()];
                buf.readBytes(bytes);
                return fromJson(JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)));
            });

    // stand-in: vanilla's JSON shape ({"text"|"translate","fallback","with"} + style keys + "extra")
    public static JsonElement toJson(Component component) {
        // The result is always an object, even for plain unstyled text with no siblings, which
        // vanilla writes as a bare string.
        JsonObject json = new JsonObject();
        if (component.getContents() instanceof TranslatableContents t) {
            json.addProperty("translate", t.getKey());
            if (t.getFallback() != null) json.addProperty("fallback", t.getFallback());
            if (t.getArgs().length > 0) {
                JsonArray with = new JsonArray();
                for (Object arg : t.getArgs()) with.add(argToJson(arg));
                json.add("with", with);
            }
        } else {
            json.addProperty("text", component.getContents().asString());
        }
        Style s = component.getStyle();
        if (s.color != null) json.addProperty("color", s.color.serialize());
        if (s.bold != null) json.addProperty("bold", s.bold);
        if (s.italic != null) json.addProperty("italic", s.italic);
        if (s.underlined != null) json.addProperty("underlined", s.underlined);
        if (s.strikethrough != null) json.addProperty("strikethrough", s.strikethrough);
        if (s.obfuscated != null) json.addProperty("obfuscated", s.obfuscated);
        if (s.insertion != null) json.addProperty("insertion", s.insertion);
        if (s.clickEvent != null) {
            JsonObject click = new JsonObject();
            click.addProperty("action", s.clickEvent.getAction().getSerializedName());
            click.addProperty("value", s.clickEvent.getValue());
            json.add("clickEvent", click);
        }
        // Only show_text hover events are written; vanilla also writes show_item and show_entity
        // hovers, which are dropped here.
        Component hoverText = s.hoverEvent == null ? null : s.hoverEvent.getValue(HoverEvent.Action.SHOW_TEXT);
        if (hoverText != null) {
            JsonObject hover = new JsonObject();
            hover.addProperty("action", HoverEvent.Action.SHOW_TEXT.getSerializedName());
            hover.add("contents", toJson(hoverText));
            json.add("hoverEvent", hover);
        }
        if (!component.getSiblings().isEmpty()) {
            JsonArray extra = new JsonArray();
            for (Component sibling : component.getSiblings()) extra.add(toJson(sibling));
            json.add("extra", extra);
        }
        return json;
    }

    // stand-in: reads what toJson writes, plus plain strings and arrays as vanilla accepts
    public static MutableComponent fromJson(JsonElement json) {
        if (json.isJsonPrimitive()) return Component.literal(json.getAsString());
        if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            if (array.isEmpty()) throw new JsonParseException("Empty component array");
            MutableComponent first = fromJson(array.get(0));
            for (int i = 1; i < array.size(); i++) first.append(fromJson(array.get(i)));
            return first;
        }
        if (!json.isJsonObject()) throw new JsonParseException("Not a component: " + json);
        JsonObject o = json.getAsJsonObject();
        MutableComponent component;
        if (o.has("text")) {
            component = MutableComponent.create(PlainTextContents.create(o.get("text").getAsString()));
        } else if (o.has("translate")) {
            List<Object> args = new ArrayList<>();
            if (o.has("with")) for (JsonElement arg : o.getAsJsonArray("with")) args.add(argFromJson(arg));
            String fallback = o.has("fallback") ? o.get("fallback").getAsString() : null;
            component = MutableComponent.create(new TranslatableContents(o.get("translate").getAsString(), fallback,
                    args.isEmpty() ? TranslatableContents.NO_ARGS : args.toArray()));
        } else {
            // Score, selector, keybind and nbt components end up here as errors, though vanilla
            // reads them.
            throw new JsonParseException("Don't know how to turn " + json + " into a Component");
        }
        Style style = Style.EMPTY;
        if (o.has("color")) {
            TextColor color = TextColor.parse(o.get("color").getAsString());
            if (color == null) throw new JsonParseException("Invalid color: " + o.get("color"));
            style = style.withColor(color);
        }
        if (o.has("bold")) style = style.withBold(o.get("bold").getAsBoolean());
        if (o.has("italic")) style = style.withItalic(o.get("italic").getAsBoolean());
        if (o.has("underlined")) style = style.withUnderlined(o.get("underlined").getAsBoolean());
        if (o.has("strikethrough")) style = style.withStrikethrough(o.get("strikethrough").getAsBoolean());
        if (o.has("obfuscated")) style = style.withObfuscated(o.get("obfuscated").getAsBoolean());
        if (o.has("insertion")) style = style.withInsertion(o.get("insertion").getAsString());
        if (o.has("clickEvent")) {
            JsonObject click = o.getAsJsonObject("clickEvent");
            String action = click.get("action").getAsString();
            ClickEvent.Action found = null;
            for (ClickEvent.Action a : ClickEvent.Action.values()) if (a.getSerializedName().equals(action)) found = a;
            if (found == null) throw new JsonParseException("Unknown click action: " + action);
            style = style.withClickEvent(new ClickEvent(found, click.get("value").getAsString()));
        }
        if (o.has("hoverEvent")) {
            JsonObject hover = o.getAsJsonObject("hoverEvent");
            JsonElement contents = hover.has("contents") ? hover.get("contents") : hover.get("value");
            // Any hover action but show_text is skipped without error; vanilla also reads
            // show_item and show_entity.
            if ("show_text".equals(hover.get("action").getAsString()) && contents != null) {
                style = style.withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, fromJson(contents)));
            }
        }
        component.setStyle(style);
        if (o.has("extra")) for (JsonElement sibling : o.getAsJsonArray("extra")) component.append(fromJson(sibling));
        return component;
    }

    private static JsonElement argToJson(Object arg) {
        if (arg instanceof Component c) return toJson(c);
        if (arg instanceof Number n) return new JsonPrimitive(n);
        if (arg instanceof Boolean b) return new JsonPrimitive(b);
        return new JsonPrimitive(String.valueOf(arg));
    }

    private static Object argFromJson(JsonElement json) {
        if (!json.isJsonPrimitive()) return fromJson(json);
        JsonPrimitive p = json.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isString()) return p.getAsString();
        BigDecimal number = p.getAsBigDecimal();
        try {
            long value = number.longValueExact();
            return value == (int) value ? (Object) (int) value : (Object) value;
        } catch (ArithmeticException e) {
            return number.doubleValue();
        }
    }
}
