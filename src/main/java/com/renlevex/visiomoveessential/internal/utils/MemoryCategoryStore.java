package com.renlevex.visiomoveessential.internal.utils;

import com.renlevex.visiomoveessential.models.VMECategory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps categories in memory by their ID, in the order they were first added; adding a category
 * with a known ID replaces it.
 */
public class MemoryCategoryStore implements CategoryRepository {
    /**
     * LinkedHashMap keeps first-insertion order. Putting a value under a key that is already
     * present does not move that key.
     */
    private Map<String, VMECategory> categories = new LinkedHashMap<>();

    @Override
    public VMECategory getCategory(String pCategoryName) {
        return categories.get(pCategoryName);
    }

    @Override
    public void addCategory(VMECategory pCategory) {
        // The map is keyed by getID(), so getCategory only finds a category when it is given that
        // same ID.
        categories.put(pCategory.getID(), pCategory);
    }

    @Override
    public List<String> getCategoryNames() {
        // This is a copy, so changing the returned list leaves the store as it is.
        return new ArrayList<>(categories.keySet());
    }
}
