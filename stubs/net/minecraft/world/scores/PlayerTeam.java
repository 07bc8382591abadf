// Stand-in for Minecraft's PlayerTeam: a scoreboard team with its members and settings.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import org.jetbrains.annotations.Nullable;

public class PlayerTeam extends Team {
    private final Scoreboard scoreboard;
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    private Component displayName;
    private Component playerPrefix = Component.empty();
    private Component playerSuffix = Component.empty();
    private boolean allowFriendlyFire = true;
    private boolean seeFriendlyInvisibles = true;
    private Visibility nameTagVisibility = Visibility.ALWAYS;
    private ChatFormatting color = ChatFormatting.RESET;

    public PlayerTeam(Scoreboard scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name = name;
        this.displayName = Component.literal(name);
    }

    public Scoreboard getScoreboard() { return scoreboard; }

    @Override
    public String getName() { return name; }

    public Component getDisplayName() { return displayName; }

    /**
     * This setter, like the others here, only stores the value; Minecraft's setters also call the
     * scoreboard's onTeamChanged.
     */
    public void setDisplayName(Component displayName) { this.displayName = displayName; }

    @Override
    public Collection<String> getPlayers() { return players; }

    @Override
    public MutableComponent getFormattedName(Component name) {
        MutableComponent formatted = Component.empty().append(playerPrefix).append(name).append(playerSuffix);
        return color != ChatFormatting.RESET ? formatted.withStyle(color) : formatted;
    }

    public static MutableComponent formatNameForTeam(@Nullable Team team, Component name) {
        return team == null ? name.copy() : team.getFormattedName(name);
    }

    @Override
    public boolean isAllowFriendlyFire() { return allowFriendlyFire; }

    public void setAllowFriendlyFire(boolean allowFriendlyFire) { this.allowFriendlyFire = allowFriendlyFire; }

    @Override
    public boolean canSeeFriendlyInvisibles() { return seeFriendlyInvisibles; }

    public void setSeeFriendlyInvisibles(boolean seeFriendlyInvisibles) { this.seeFriendlyInvisibles = seeFriendlyInvisibles; }

    @Override
    public Visibility getNameTagVisibility() { return nameTagVisibility; }

    public void setNameTagVisibility(Visibility visibility) { this.nameTagVisibility = visibility; }

    @Override
    public ChatFormatting getColor() { return color; }

    public void setColor(ChatFormatting color) { this.color = color; }
}
