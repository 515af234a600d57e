package com.meldalor.sdk.line.model;

import java.io.Serializable;
import java.util.List;

/**
 * A group of an event's quotes; ids are unique only within a type. The showQuotes call the SDK
 * makes (plainSubs) hands the quotes in their subcategories, the main ones in subcategory 1.
 */
public class Subcategory implements Serializable {

    private int id;

    private int type;

    private List<Quote> quotes;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public List<Quote> getQuotes() {
        return quotes;
    }
}
