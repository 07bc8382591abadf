// Stand-in for Minecraft's DataFixTypes: which data fixer a saved file uses (kept, no fixing is done).
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL
}
