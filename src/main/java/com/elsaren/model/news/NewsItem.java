package com.elsaren.model.news;

import java.io.Serializable;

/**
 * One news item; the id is a server string, used to tell notifications apart.
 */
public class NewsItem implements Serializable {
    private String id;
    private String title;
    private String content;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
