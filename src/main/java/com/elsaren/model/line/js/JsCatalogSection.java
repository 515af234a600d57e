package com.elsaren.model.line.js;

import java.util.List;

/**
 * A section of the line catalog: the factor tables (grids) of one group of markets.
 */
public class JsCatalogSection {

    private List<JsCatalogTable> grids;

    public List<JsCatalogTable> getGrids() {
        return grids;
    }
}
