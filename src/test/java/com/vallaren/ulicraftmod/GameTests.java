/*
 * Gathers the game test methods of the mod's holder classes, keeps those in the chosen batches,
 * and hands them to JUnit as dynamic tests under one container per batch. Each test invokes its
 * method by reflection with a fresh helper on the overworld of a single server. That server is
 * booted on first use in a temporary directory and reused by every later test, so world or data
 * state left by one test is seen by the next.
 */
package com.vallaren.ulicraftmod;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.StandInLoader;
import net.neoforged.neoforge.gametest.GameTestHolder;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.DynamicContainer;
import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;

/**
 * Runs the mod's {@code @GameTest} methods on the same loaded server as the start, one dynamic test each,
 * grouped by batch. The batches run are those of the {@code gametest.batches} property (comma separated).
 */
class GameTests {

    private static MinecraftServer server;

    @TestFactory
    Stream<DynamicContainer> gameTests() {
        // Names are matched exactly: "uligames,contest" runs two batches, but "uligames, contest"
        // yields " contest", which matches none.
        Set<String> batches = Set.of(System.getProperty("gametest.batches", "ulicraftmod,parkour,pvparena,contest,uligames,diminv").split(","));
        List<Method> tests = new ArrayList<>();
        for (Class<?> holder : holders()) {
            for (Method method : holder.getDeclaredMethods()) {
                GameTest test = method.getAnnotation(GameTest.class);
                // Instance methods are skipped because run invokes with a null receiver.
                if (test != null && Modifier.isStatic(method.getModifiers()) && batches.contains(test.batch())) {
                    tests.add(method);
                }
            }
        }
        // Sorting fixes the order inside each batch, and grouping into a TreeMap orders the batch
        // containers by name.
        tests.sort(Comparator.comparing(m -> m.getDeclaringClass().getName() + "." + m.getName()));
        return tests.stream()
                .collect(Collectors.groupingBy(m -> m.getAnnotation(GameTest.class).batch(), java.util.TreeMap::new, Collectors.toList()))
                .entrySet().stream()
                .map(e -> DynamicContainer.dynamicContainer(e.getKey(), e.getValue().stream()
                        .map(m -> DynamicTest.dynamicTest(m.getDeclaringClass().getSimpleName() + "." + m.getName(), () -> run(m)))));
    }

    private static void run(Method method) throws Throwable {
        if (server == null) {
            server = Main.boot(Files.createTempDirectory("gametest-world"));
        }
        GameTestHelper helper = new GameTestHelper(server.overworld());
        try {
            method.invoke(null, helper);
        } catch (InvocationTargetException e) {
            // Rethrows the test's own failure in place of the reflection wrapper, so JUnit reports
            // the assertion message.
            throw e.getCause();
        }
        // A method that returns without calling succeed fails here even if no assertion failed.
        Assertions.assertTrue(helper.hasSucceeded(), "the test did not call succeed()");
    }

    private static List<Class<?>> holders() {
        return StandInLoader.modClasses().stream()
                .filter(c -> c.isAnnotationPresent(GameTestHolder.class) && c.getAnnotation(GameTestHolder.class).value().equals("ulicraftmod"))
                .toList();
    }
}
