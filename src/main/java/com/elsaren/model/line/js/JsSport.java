package com.elsaren.model.line.js;

/**
 * A sport node of the JS line. Sport kinds are the roots; every other sport names its parent.
 */
public class JsSport {

    private int id;

    /**
     * Null for a root, that is a sport kind.
     */
    private Integer parentId;

    private String name;

    private String sortOrder;

    public int getId() {
        return id;
    }

    public Integer getParentId() {
        return parentId;
    }

    public String getName() {
        return name;
    }

    public String getSortOrder() {
        return sortOrder;
    }
}
