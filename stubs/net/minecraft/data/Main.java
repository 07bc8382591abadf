// Stand-in for the data run (NeoForge's runData): loads the mod and runs its data providers into the output folder.
package net.minecraft.data;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.neoforged.fml.StandInLoader;

public class Main {

    /** {@code [--output <dir>] [--server] [--client] [--all]}; default: all, into {@code src/generated/resources}. */
    public static void main(String[] args) throws IOException {
        List<String> list = List.of(args);
        int at = list.indexOf("--output");
        Path output = at >= 0 && at + 1 < args.length ? Path.of(args[at + 1]) : Path.of("src/generated/resources");
        boolean all = list.contains("--all") || !list.contains("--server") && !list.contains("--client");
        StandInLoader.runData(output, new RegistryAccess.Writable(), all || list.contains("--server"), all || list.contains("--client"));
        System.out.println("Data written to " + output);
    }
}
