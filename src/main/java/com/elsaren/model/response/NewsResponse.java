/*
 * Wraps news items read from the JSON key "data". getItems substitutes a fresh, unstored empty
 * list when none arrived, so it never returns null.
 */
package com.elsaren.model.response;

import android.support.annotation.NonNull;

import com.elsaren.model.core.BaseServerResponse;
import com.elsaren.model.news.NewsItem;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class NewsResponse extends BaseServerResponse {

    @SerializedName("data")
    private List<NewsItem> newsItems;

    @NonNull
    public List<NewsItem> getItems() {
        return newsItems == null ? new ArrayList<NewsItem>() : newsItems;
    }
}
