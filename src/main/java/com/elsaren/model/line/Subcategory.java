package com.elsaren.model.line;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A group of an event's quotes, such as the main outcomes, handicaps or totals. The main, hand and
 * total flags tell those three kinds apart; type tells how the group is laid out.
 */
public class Subcategory implements Serializable {
    private int id;
    private String name;
    private int type;
    private boolean main;
    private boolean hand;
    private boolean total;
    private List<Quote> quotes = new ArrayList<>();
    /**
     * Set locally when a refresh brought new or changed quotes for this group.
     */
    private transient boolean updated;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public boolean isMain() {
        return main;
    }

    public boolean isHand() {
        return hand;
    }

    public boolean isTotal() {
        return total;
    }

    public List<Quote> getQuotes() {
        return quotes;
    }

    public void setQuotes(List<Quote> quotes) {
        this.quotes = quotes;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    /**
     * The same group of another response (or of the stored quote filter) is equal to this one: a
     * group is known by its id and type, whatever its quotes and its shown name.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Subcategory)) {
            return false;
        }
        Subcategory other = (Subcategory) o;
        return id == other.id && type == other.type;
    }

    @Override
    public int hashCode() {
        return 31 * id + type;
    }

    /**
     * The first quote with the given id, or null when the group has none.
     */
    public Quote getQuoteById(int id) {
        for (Quote quote : quotes) {
            if (quote.getId() == id) {
                return quote;
            }
        }
        return null;
    }
}
