// Stand-in for FML's mod loader: constructs the mod, wires its subscribers, runs the loading lifecycle and starts servers.
package net.neoforged.fml;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.Lifecycle;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;
import net.minecraft.commands.Commands;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.DataGenerator;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.ParallelDispatchEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.data.event.GatherDataEvent;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DataPackRegistryEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StandInLoader {
    public static final String MOD_ID = "ulicraftmod";
    private static final String MOD_PACKAGE = "com.vallaren.ulicraftmod";
    private static final Logger LOGGER = LoggerFactory.getLogger(StandInLoader.class);

    /** Vanilla's Bootstrap: the classes whose initialisers register the built-in entries, loaded before the mod. */
    private static final List<String> VANILLA_BOOTSTRAP = List.of("net.minecraft.sounds.SoundEvents", "net.minecraft.world.level.block.Blocks",
            "net.minecraft.world.item.Items");
    private static EventBus modBus;
    private static ModContainer container;
    private static final List<DataPackRegistryEvent.DataPackRegistry<?>> DATA_PACK_REGISTRIES = new ArrayList<>();

    private StandInLoader() {}

    /** The mod's bus (null before loadMods). */
    public static IEventBus modBus() { return modBus; }

    public static ModContainer container() { return container; }

    /**
     * Loads the mod once per process: constructs the @Mod class, subscribes every @EventBusSubscriber class of the mod
     * (each method on the bus its event type belongs to), then posts registration, config loading, common and client
     * setup (running their enqueued work), key mappings, payload handlers and the data-pack registry declarations.
     */
    public static synchronized void loadMods() {
        if (modBus != null) return;
        for (String vanilla : VANILLA_BOOTSTRAP) {
            try {
                Class.forName(vanilla, true, loader());
            } catch (ClassNotFoundException e) {
                LOGGER.warn("No {} to bootstrap", vanilla);
            }
        }
        modBus = new EventBus();
        container = new ModContainer(MOD_ID, modBus) {};
        ModList.get().add(MOD_ID);
        List<Class<?>> classes = modClasses();

        Class<?> modClass = classes.stream().filter(c -> c.isAnnotationPresent(Mod.class) && MOD_ID.equals(c.getAnnotation(Mod.class).value()))
                .findFirst().orElseThrow(() -> new IllegalStateException("No @Mod(\"" + MOD_ID + "\") class in " + MOD_PACKAGE));
        construct(modClass);
        // The annotation's dist filter (value) is never read, so matching classes are subscribed
        // on any side, where FML skips classes not meant for the current dist.
        for (Class<?> c : classes) {
            EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
            if (sub != null && (sub.modid().isEmpty() || sub.modid().equals(MOD_ID))) subscribe(c);
        }

        if (modBus.hasListener(RegisterEvent.class))
            for (Registry<?> registry : BuiltInRegistries.REGISTRY) modBus.post(new RegisterEvent(registry.key(), registry));
        // No config file is read here and every registered config, SERVER ones included, gets a
        // Loading event at once; FML loads server configs only when a server starts.
        for (ModConfig config : container.configs()) modBus.post(new ModConfigEvent.Loading(config));
        postAndRunWork(new FMLCommonSetupEvent(container));
        // Client setup runs here next to a DEDICATED_SERVER Dist, and no
        // FMLDedicatedServerSetupEvent is posted; FML posts only the setup event of the side it
        // runs on.
        postAndRunWork(new FMLClientSetupEvent(container));
        if (modBus.hasListener(RegisterKeyMappingsEvent.class)) modBus.post(new RegisterKeyMappingsEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        DATA_PACK_REGISTRIES.addAll(modBus.post(new DataPackRegistryEvent.NewRegistry()).registries());
        // No InterModEnqueueEvent, InterModProcessEvent or FMLLoadCompleteEvent is posted here,
        // though FML posts all three after sided setup.
        LOGGER.info("Loaded mod {} ({} classes scanned)", MOD_ID, classes.size());
    }

    private static void construct(Class<?> modClass) {
        Constructor<?> ctor = modClass.getConstructors()[0];
        Object[] args = new Object[ctor.getParameterCount()];
        Class<?>[] types = ctor.getParameterTypes();
        for (int i = 0; i < args.length; i++) {
            // Dist is always DEDICATED_SERVER here, where FML passes the side it is actually
            // running on.
            if (types[i] == IEventBus.class) args[i] = modBus;
            else if (types[i] == ModContainer.class) args[i] = container;
            else if (types[i] == Dist.class) args[i] = Dist.DEDICATED_SERVER;
            else throw new IllegalStateException("Unsupported @Mod constructor argument " + types[i]);
        }
        try {
            ctor.newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct " + modClass.getName(), e.getCause() != null ? e.getCause() : e);
        }
    }

    /** Static @SubscribeEvent methods, each routed by its event type: mod-bus events to the mod bus, the rest to NeoForge.EVENT_BUS. */
    private static void subscribe(Class<?> c) {
        for (Method m : c.getDeclaredMethods()) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            // Instance methods are silently skipped here; FML registers the class itself, and
            // NeoForge's bus then rejects any non-static @SubscribeEvent method with an exception.
            if (sub == null || !Modifier.isStatic(m.getModifiers())) continue;
            Class<?> type = m.getParameterCount() == 1 ? m.getParameterTypes()[0] : Event.class;
            EventBus bus = IModBusEvent.class.isAssignableFrom(type) ? modBus : (EventBus) NeoForge.EVENT_BUS;
            bus.addMethod(m, null, sub.priority(), sub.receiveCanceled(), c);
        }
    }

    private static void postAndRunWork(ParallelDispatchEvent event) {
        modBus.post(event);
        event.runEnqueuedWork();
    }

    /**
     * Readies a new server: fills its data-pack registries (classpath, then the world's datapacks), loads the
     * advancements, then posts AddReloadListenerEvent, RegisterCommandsEvent, ServerStartingEvent and ServerStartedEvent.
     */
    public static void startServer(MinecraftServer server) {
        // No ServerAboutToStartEvent is posted here; NeoForge posts one before
        // ServerStartingEvent.
        loadMods();
        List<Path> packs = worldPacks(server.getWorldPath(LevelResource.DATAPACK_DIR));
        for (DataPackRegistryEvent.DataPackRegistry<?> declared : DATA_PACK_REGISTRIES) {
            if (server.registryAccess() instanceof RegistryAccess.Writable access) access.add(load(declared, packs));
            else LOGGER.error("Cannot add data-pack registry {}: the server's RegistryAccess is not writable", declared.key());
        }
        // Only advancements are read from data here; Minecraft's resource reload also loads
        // recipes, loot tables, tags and functions.
        server.getAdvancements().apply(jsons("advancement", packs));
        for (ModConfig config : container.configs()) {
            if (config.getType() != ModConfig.Type.SERVER || !(config.getSpec() instanceof ModConfigSpec spec)) continue;
            try { // FML loads server configs from <world>/serverconfig at each server start
                spec.load(server.getWorldPath(LevelResource.ROOT).resolve("serverconfig").resolve(config.getFileName()));
                modBus.post(new ModConfigEvent.Loading(config));
            } catch (IOException e) {
                LOGGER.error("Cannot read config {}", config.getFileName(), e);
            }
        }

        NeoForge.EVENT_BUS.post(new AddReloadListenerEvent(server.registryAccess()));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher(), Commands.CommandSelection.DEDICATED,
                Commands.createValidationContext(server.registryAccess())));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    private static <T> MappedRegistry<T> load(DataPackRegistryEvent.DataPackRegistry<T> declared, List<Path> packs) {
        ResourceKey<Registry<T>> key = declared.key();
        ResourceLocation name = key.location();
        String dir = name.getNamespace().equals("minecraft") ? name.getPath() : name.getNamespace() + "/" + name.getPath();
        MappedRegistry<T> registry = new MappedRegistry<>(key, Lifecycle.stable());
        jsons(dir, packs).forEach((id, json) -> {
            DataResult<T> result = declared.codec().parse(JsonOps.INSTANCE, json);
            result.result().ifPresentOrElse(value -> Registry.register(registry, id, value),
                    () -> LOGGER.error("Skipping {} entry {}: {}", name, id, result.error().map(e -> e.message()).orElse("?")));
        });
        LOGGER.info("Loaded {} entries into data-pack registry {}", registry.keySet().size(), name);
        return registry;
    }

    /** Runs the mod's data generation (GatherDataEvent) into {@code output}. */
    public static void runData(Path output, HolderLookup.Provider registries, boolean server, boolean client) throws IOException {
        loadMods();
        DataGenerator generator = new DataGenerator(output);
        ExistingFileHelper files = new ExistingFileHelper(List.of(), Set.of(), false, null, null);
        modBus.post(new GatherDataEvent(container, generator, files, CompletableFuture.completedFuture(registries), server, client));
        generator.run();
    }

    // --- resources -------------------------------------------------------------------------------------------

    private static ClassLoader loader() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return cl != null ? cl : StandInLoader.class.getClassLoader();
    }

    /** Every class of the mod package, from directories or jars on the classpath. */
    public static List<Class<?>> modClasses() {
        List<Class<?>> classes = new ArrayList<>();
        String dir = MOD_PACKAGE.replace('.', '/');
        forEachRoot(dir, root -> {
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(p -> p.toString().endsWith(".class")).sorted().forEach(p -> {
                    String rel = root.relativize(p).toString().replace(p.getFileSystem().getSeparator(), ".");
                    String name = MOD_PACKAGE + "." + rel.substring(0, rel.length() - ".class".length());
                    try {
                        classes.add(Class.forName(name, false, loader()));
                    } catch (Throwable t) {
                        LOGGER.warn("Skipping class {}: {}", name, t.toString());
                    }
                });
            }
        });
        return classes;
    }

    /** Calls {@code action} with each classpath root's copy of the resource directory {@code dir}. */
    private static void forEachRoot(String dir, IoConsumer<Path> action) {
        try {
            for (URL url : Collections.list(loader().getResources(dir))) {
                URI uri = url.toURI();
                Path path;
                if (uri.getScheme().equals("jar")) {
                    FileSystem fs;
                    try {
                        fs = FileSystems.newFileSystem(uri, Map.of());
                    } catch (FileSystemAlreadyExistsException e) {
                        fs = FileSystems.getFileSystem(uri);
                    }
                    path = fs.getPath(dir);
                } else {
                    path = Path.of(uri);
                }
                if (Files.isDirectory(path)) action.accept(path);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot scan " + dir, e);
        }
    }

    private static List<Path> worldPacks(Path datapacks) {
        // Only pack folders are read, in name order; unlike Minecraft, zip packs and the world's
        // list of enabled and disabled packs are not consulted.
        if (!Files.isDirectory(datapacks)) return List.of();
        try (Stream<Path> packs = Files.list(datapacks)) {
            return packs.map(p -> p.resolve("data")).filter(Files::isDirectory).sorted().toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** {@code data/<ns>/<dir>/<path>.json} from the classpath then each pack (later ones win), as {@code <ns>:<path>} in id order. */
    private static Map<ResourceLocation, JsonElement> jsons(String dir, List<Path> packs) {
        Map<String, JsonElement> found = new TreeMap<>();
        IoConsumer<Path> scan = dataRoot -> {
            try (Stream<Path> namespaces = Files.list(dataRoot)) {
                for (Path ns : namespaces.filter(Files::isDirectory).toList()) {
                    Path kind = ns.resolve(dir);
                    if (!Files.isDirectory(kind)) continue;
                    try (Stream<Path> files = Files.walk(kind)) {
                        for (Path file : files.filter(p -> p.toString().endsWith(".json")).sorted().toList()) {
                            String rel = kind.relativize(file).toString().replace(file.getFileSystem().getSeparator(), "/");
                            String id = ns.getFileName().toString().replace("/", "") + ":" + rel.substring(0, rel.length() - 5);
                            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                                found.put(id, JsonParser.parseReader(reader));
                            } catch (Exception e) {
                                LOGGER.error("Skipping {} ({}): {}", id, file, e.toString());
                            }
                        }
                    }
                }
            }
        };
        forEachRoot("data", scan);
        try {
            for (Path pack : packs) scan.accept(pack);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Map<ResourceLocation, JsonElement> result = new LinkedHashMap<>();
        found.forEach((id, json) -> {
            ResourceLocation location = ResourceLocation.tryParse(id);
            if (location == null) LOGGER.error("Skipping invalid id {}", id);
            else result.put(location, json);
        });
        return result;
    }

    @FunctionalInterface
    private interface IoConsumer<T> {
        void accept(T value) throws IOException;
    }
}
