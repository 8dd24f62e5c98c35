/*
 * Holds an artist's id and name as plain fields with getters and setters, and nothing here checks
 * them.
 */
package com.branetor.chordsbook.models;

/**
 * An artist as the lists show it.
 */
public class ArtistDesc {
    private int mId;
    private String mName;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }
}
