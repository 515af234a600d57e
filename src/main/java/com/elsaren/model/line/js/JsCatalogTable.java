package com.elsaren.model.line.js;

import java.util.List;

/**
 * One factor table of the catalog, identified by its number. The grid holds rows of cells; header
 * cells have no kind, factor cells have kind "value" or "param".
 */
public class JsCatalogTable {

    private int num;

    private String name;

    /**
     * Marks a table of the main markets; Catalog keeps it basic only for table 1 or a hand or total
     * table.
     */
    private boolean basic;

    /**
     * Tables with a buy factor expand into one row per factor variant.
     */
    private boolean hasBuyFactor;

    private List<List<JsCatalogEntry>> grid;

    public int getNum() {
        return num;
    }

    public String getName() {
        return name;
    }

    public boolean isBasic() {
        return basic;
    }

    public boolean isHasBuyFactor() {
        return hasBuyFactor;
    }

    public List<List<JsCatalogEntry>> getGrid() {
        return grid;
    }
}
