/*
 * A CategoryRepository that stores nothing: lookups always return null, additions are dropped, and
 * the name list is always empty.
 */
package com.renlevex.visiomoveessential.internal.utils;

import com.renlevex.visiomoveessential.models.VMECategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An empty category store that immediately forgets about categories
 */
public class EmptyCategoryStore implements CategoryRepository {
    @Override
    public VMECategory getCategory(String pCategoryName) {
        return null;
    }

    @Override
    public void addCategory(VMECategory pCategory) {

    }

    @Override
    public List<String> getCategoryNames() {
        // Builds a new unmodifiable list on each call, so callers cannot add names to it.
        return Collections.unmodifiableList(new ArrayList<String>());
    }
}
