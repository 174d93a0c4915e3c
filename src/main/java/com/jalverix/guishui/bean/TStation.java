/*
 * Immutable pair of a station id and its name, both fixed by the constructor, with no setters.
 */
package com.jalverix.guishui.bean;

/**
 * A tax office (station) row of the TStation table.
 */
public class TStation {

    private String id;
    private String name;

    public TStation(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
