// Stand-in for NeoForge's data-gen existing file helper (checks for files in other packs; nothing checks here).
package net.neoforged.neoforge.common.data;

import java.io.File;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Set;
import org.jetbrains.annotations.Nullable;

public class ExistingFileHelper {
    public ExistingFileHelper(Collection<Path> existingPacks, Set<String> existingMods, boolean enable, @Nullable String assetIndex, @Nullable File assetsDir) {}
}
