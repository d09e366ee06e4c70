/*
 * Holds one preset row as an immutable value. It is filled once by the constructor or by Gson,
 * which matches the fields by name when parsing the server's list. The server's JSON keys must
 * therefore be id, name, preset_value, cover_path and stars. Kotlin callers read the getters as
 * properties such as id and cover_path.
 */
package com.alridex.slimefluids.utils.niceSwitch;

/**
 * One stored preset row: the id, name, preset JSON, cover image path and stars text, as DBGetter
 * reads them and CustomPresetAdapter shows them.
 */
public class DbItemList {
    private final int id;
    private final String name;
    private final String preset_value;
    private final String cover_path;
    private final String stars;

    public DbItemList(int id, String name, String preset_value, String cover_path, String stars) {
        this.id = id;
        this.name = name;
        this.preset_value = preset_value;
        this.cover_path = cover_path;
        this.stars = stars;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPreset_value() {
        return preset_value;
    }

    public String getCover_path() {
        return cover_path;
    }

    public String getStars() {
        return stars;
    }
}
