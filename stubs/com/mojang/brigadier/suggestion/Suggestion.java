// Stand-in for Mojang Brigadier's Suggestion: one completion text replacing a range.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

/**
 * Brigadier's Suggestion also holds a tooltip, checked in equals; this stub has none.
 */
public class Suggestion {
    private final StringRange range;
    private final String text;

    public Suggestion(StringRange range, String text) {
        this.range = range;
        this.text = text;
    }

    public StringRange getRange() { return range; }
    public String getText() { return text; }

    public String apply(String input) {
        return input.substring(0, range.getStart()) + text + input.substring(range.getEnd());
    }

    @Override public boolean equals(Object o) { return o instanceof Suggestion s && range.equals(s.range) && text.equals(s.text); }
    @Override public int hashCode() { return range.hashCode() * 31 + text.hashCode(); }
    @Override public String toString() { return "Suggestion{range=" + range + ", text='" + text + "'}"; }
}
