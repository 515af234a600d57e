/*
 * Holds a catalog version and its list of catalog sections as plain bean fields. The setters store
 * the caller's list reference as is, so later changes to that list show through this object.
 */
package com.elsaren.model.response.js;

import com.elsaren.model.line.js.JsCatalogSection;

import java.util.List;

public class JsCatalogResponse {

    private long catalogVersion;

    private List<JsCatalogSection> catalog;

    public long getCatalogVersion() {
        return catalogVersion;
    }

    public void setCatalogVersion(long catalogVersion)
    {
        this.catalogVersion = catalogVersion;
    }

    public List<JsCatalogSection> getCatalog() {
        return catalog;
    }

    public void setCatalog(List<JsCatalogSection> catalog) {
        this.catalog = catalog;
    }
}
