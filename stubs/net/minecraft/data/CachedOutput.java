// Stand-in for Minecraft's data generator output sink.
package net.minecraft.data;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public interface CachedOutput {
    CachedOutput NO_CACHE = (path, data) -> {
        Files.createDirectories(path.getParent());
        Files.write(path, data);
    };

    /** stand-in: vanilla also passes a Guava HashCode of the data for its cache. */
    void writeIfNeeded(Path path, byte[] data) throws IOException;
}
