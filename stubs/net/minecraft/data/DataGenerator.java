// Stand-in for Minecraft's data generator: runs the added providers into one output folder.
package net.minecraft.data;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataGenerator {
    private static final Logger LOGGER = LoggerFactory.getLogger(DataGenerator.class);
    private final PackOutput packOutput;
    private final List<DataProvider> providers = new ArrayList<>();

    /** stand-in: vanilla also takes the game version and an always-generate flag. */
    public DataGenerator(Path rootOutputFolder) { this.packOutput = new PackOutput(rootOutputFolder); }

    public PackOutput getPackOutput() { return packOutput; }

    public <T extends DataProvider> T addProvider(boolean toRun, T provider) {
        if (toRun) providers.add(provider);
        return provider;
    }

    public <T extends DataProvider> T addProvider(boolean toRun, DataProvider.Factory<T> factory) {
        return addProvider(toRun, factory.create(packOutput));
    }

    public void run() throws IOException {
        for (DataProvider provider : providers) {
            long start = System.nanoTime();
            // Every provider gets CachedOutput.NO_CACHE, so each file is written on every run;
            // Minecraft's generator keeps a hash cache and skips files whose content is unchanged.
            provider.run(CachedOutput.NO_CACHE).join();
            LOGGER.info("{} finished after {} ms", provider.getName(), (System.nanoTime() - start) / 1_000_000);
        }
    }
}
