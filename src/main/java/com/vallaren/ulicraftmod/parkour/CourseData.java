/*
 * Keeps every parkour course in one map keyed by name, saved as a single SavedData file in the
 * overworld's data storage, so whichever level is passed to get, callers share one instance.
 * orCreate and delete mark the data dirty, and setDirty also flags the UliGames export. Changes
 * made straight to a Course's fields are not seen here, so the caller must call setDirty after
 * them. save writes each course into a "Courses" list, and load rebuilds the map from that list.
 */
package com.vallaren.ulicraftmod.parkour;

import com.vallaren.ulicraftmod.uligames.UligamesExport;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/**
 * Parkour courses, saved once per world in the overworld's data storage.
 */
public class CourseData extends SavedData {

    public static final String FILE_ID = "ulicraftmod_parkour_courses";

    /** The game identifier parkour scores are filed under. */
    public static final String GAME = "parkour";

    public final Map<String, Course> courses = new HashMap<>();

    /**
     * The lookup always goes through the server's overworld, so every dimension reads and writes
     * the same file; FACTORY makes an empty instance when nothing is stored yet.
     */
    public static CourseData get(ServerLevel level) {
        return level.getServer().overworld().getDataStorage()
                .computeIfAbsent(FACTORY, FILE_ID);
    }

    @Override
    public void setDirty() {
        super.setDirty();
        // Courses are part of the UliGames export, so a change marks it dirty too.
        UligamesExport.markDirty();
    }

    @Nullable
    public Course course(String name) {
        return courses.get(name);
    }

    public Course orCreate(String name) {
        Course course = courses.computeIfAbsent(name, Course::new);
        // Marks the data dirty even when the course already existed and nothing changed.
        setDirty();
        return course;
    }

    public boolean delete(String name) {
        boolean removed = courses.remove(name) != null;
        // An unknown name returns false and leaves the dirty flag alone.
        if (removed) {
            setDirty();
        }
        return removed;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Course course : courses.values()) {
            list.add(course.save());
        }
        tag.put("Courses", list);
        return tag;
    }

    private static CourseData load(CompoundTag tag, HolderLookup.Provider registries) {
        CourseData data = new CourseData();
        ListTag list = tag.getList("Courses", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            Course course = Course.load(list.getCompound(i));
            // The map key is the name stored inside each course tag, so if two tags hold the same
            // name, the later one replaces the earlier.
            data.courses.put(course.name, course);
        }
        return data;
    }

    private static final SavedData.Factory<CourseData> FACTORY = new SavedData.Factory<>(
            CourseData::new,
            CourseData::load,
            null);
}
