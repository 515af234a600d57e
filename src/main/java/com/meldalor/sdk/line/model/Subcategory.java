package com.meldalor.sdk.line.model;

import java.io.Serializable;

/**
 * A group of an event's quotes; ids are unique only within a type.
 */
public class Subcategory implements Serializable {

    private int id;

    private int type;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }
}
