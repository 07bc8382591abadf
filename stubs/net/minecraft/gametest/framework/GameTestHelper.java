// Stand-in for Minecraft's game test helper: the test's level, assertions and its success flag.
package net.minecraft.gametest.framework;

import java.util.Objects;
import net.minecraft.server.level.ServerLevel;

public class GameTestHelper {
    private final ServerLevel level;
    private boolean succeeded;

    /** stand-in: vanilla builds it from a GameTestInfo (structure, position, timing); templates are not loaded here. */
    public GameTestHelper(ServerLevel level) { this.level = level; }

    public ServerLevel getLevel() { return level; }

    public void assertTrue(boolean condition, String message) {
        if (!condition) throw new GameTestAssertException(message);
    }

    public void assertFalse(boolean condition, String message) {
        if (condition) throw new GameTestAssertException(message);
    }

    public <N> void assertValueEqual(N actual, N expected, String name) {
        if (!Objects.equals(actual, expected))
            throw new GameTestAssertException("Expected " + name + " to be " + expected + ", but was " + actual);
    }

    public void succeed() { succeeded = true; }

    public void fail(String message) { throw new GameTestAssertException(message); }

    /** stand-in: whether the test called succeed() (the runner's pass condition, with no assertion thrown). */
    public boolean hasSucceeded() { return succeeded; }
}
