// Stand-in for Minecraft's CommandBuildContext: the registry lookups argument types may use.
package net.minecraft.commands;

import net.minecraft.core.HolderLookup;

public interface CommandBuildContext extends HolderLookup.Provider {
}
