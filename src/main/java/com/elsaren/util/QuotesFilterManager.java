/*
 * Keeps, for each sport id, the set of subcategories the user has hidden from quote lists, stored
 * as JSON in SharedPreferences under a single key. The map is read in the constructor, changed
 * only in memory by the add, remove and toggle methods, and written back only when saveFilter is
 * called.
 */
package com.elsaren.util;

import android.content.SharedPreferences;
import android.util.Log;

import com.elsaren.model.line.Subcategory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Encapsulates logic for filtering quote lists
 *
 * Maintains a map from sport kind id to the set of hidden subcategories.
 * The return value of alterHiddenSubcategory() tells whether the selection actually changed.
 */
public class QuotesFilterManager {

    private final Gson gson;
    private final SharedPreferences prefs;
    /**
     * A sport id that is absent means nothing is hidden for that sport; removeHiddenSubcategory
     * drops emptied sets, so present keys normally have non-empty sets.
     */
    private Map<Integer, Set<Subcategory>> hiddenSubcategories;

    public QuotesFilterManager(SharedPreferences prefs) {
        this.prefs = prefs;
        gson = new Gson();
        loadFilter();
    }

    public boolean addHiddenSubcategory(int sportId, Subcategory item) {
        // The set for a sport is created the first time one of its subcategories is hidden.
        if (!hiddenSubcategories.containsKey(sportId)) {
            hiddenSubcategories.put(sportId, new HashSet<Subcategory>());
        }
        // Set.add returns false when the subcategory was already hidden.
        return hiddenSubcategories.get(sportId).add(item);
    }

    public boolean removeHiddenSubcategory(int sportId, Subcategory item) {
        if (!hiddenSubcategories.containsKey(sportId)) {
            return false;
        }
        else {
            boolean removed = hiddenSubcategories.get(sportId).remove(item);
            // Removes the emptied set so shouldShow and the saved JSON only hold sports that still
            // hide something.
            if (hiddenSubcategories.get(sportId).isEmpty()) {
                hiddenSubcategories.remove(sportId);
            }
            return removed;
        }
    }

    public boolean alterHiddenSubcategory(int sportId, Subcategory item) {
        // Toggles visibility: a shown subcategory is hidden and a hidden one is shown again; for
        // example, toggling a shown item calls add and returns true.
        return shouldShow(sportId, item)
                ? addHiddenSubcategory(sportId, item)
                : removeHiddenSubcategory(sportId, item);
    }

    /**
     * @return Whether content with given parents needs to be displayed
     */
    public boolean shouldShow(int sportId, Subcategory item) {
        return !hiddenSubcategories.containsKey(sportId)
                || !hiddenSubcategories.get(sportId).contains(item);
    }

    public void saveFilter() {
        // Changes made since the last save are lost unless this is called.
        prefs.edit()
                .putString("MeldalorFilter", gson.toJson(hiddenSubcategories))
                .apply();
    }

    @SuppressWarnings("unchecked")
    public void loadFilter() {
        try {
            Type type = new TypeToken<Map<Integer, Set<Subcategory>>>(){}.getType();
            String json = prefs.getString("MeldalorFilter", "[]");
            hiddenSubcategories = gson.fromJson(json, type);
        }
        catch (Exception e) {
            // On a parse error the map keeps its previous value.
            Log.e("Meldalor-Log", "Error loading filter", e);
        }
    }
}
