// Stand-in for Minecraft's Language: translations from every assets/*/lang/en_us.json on the class path.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public abstract class Language {
    private static final Pattern UNSUPPORTED_FORMAT = Pattern.compile("%(\\d+\\$)?[\\d.]*[df]");
    private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static volatile Language instance;

    public static Language getInstance() {
        Language language = instance;
        if (language == null) instance = language = loadDefault();
        return language;
    }

    public abstract String getOrDefault(String key, String defaultValue);

    public String getOrDefault(String key) { return getOrDefault(key, key); }

    public abstract boolean has(String key);

    private static void put(Map<String, URL> files, URL url) throws java.net.URISyntaxException {
        files.put("file".equals(url.getProtocol()) ? Path.of(url.toURI()).toString() : url.toString(), url);
    }

    public static void loadFromJson(InputStream stream, BiConsumer<String, String> output) {
        JsonObject json = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            output.accept(e.getKey(), UNSUPPORTED_FORMAT.matcher(e.getValue().getAsString()).replaceAll("%$1s"));
        }
    }

    // stand-in: vanilla loads only minecraft's file; here every namespace's en_us.json, in URL order
    public static Language loadDefault() {
        ClassLoader loader = Language.class.getClassLoader();
        Map<String, URL> files = new TreeMap<>();
        try {
            for (URL root : Collections.list(loader.getResources("assets"))) {
                if ("file".equals(root.getProtocol())) {
                    try (Stream<Path> dirs = Files.list(Path.of(root.toURI()))) {
                        for (Path dir : dirs.toList()) {
                            Path file = dir.resolve("lang/en_us.json");
                            if (Files.isRegularFile(file)) put(files, file.toUri().toURL());
                        }
                    }
                } else if (root.openConnection() instanceof JarURLConnection jar) {
                    JarFile jarFile = jar.getJarFile();
                    for (JarEntry entry : Collections.list(jarFile.entries())) {
                        if (LANG_FILE.matcher(entry.getName()).matches()) {
                            for (URL url : Collections.list(loader.getResources(entry.getName()))) put(files, url);
                        }
                    }
                }
            }
            for (String namespace : new String[] {"minecraft", "ulicraftmod"}) {
                for (URL url : Collections.list(loader.getResources("assets/" + namespace + "/lang/en_us.json"))) {
                    put(files, url);
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Could not list the language files", e);
        }
        Map<String, String> table = new HashMap<>();
        for (URL url : files.values()) {
            try {
                URLConnection connection = url.openConnection();
                connection.setUseCaches(false);
                try (InputStream in = connection.getInputStream()) {
                    loadFromJson(in, table::put);
                }
            } catch (IOException e) {
                // A language file that cannot be read stops all loading with this exception;
                // Minecraft logs the error for that file and loads the rest.
                throw new UncheckedIOException("Could not read " + url, e);
            }
        }
        Map<String, String> storage = Map.copyOf(table);
        return new Language() {
            @Override public String getOrDefault(String key, String defaultValue) { return storage.getOrDefault(key, defaultValue); }
            @Override public boolean has(String key) { return storage.containsKey(key); }
        };
    }
}
