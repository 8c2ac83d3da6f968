package com.renlevex.visiomoveessential.internal.utils;

import com.renlevex.visiomoveessential.models.VMECategory;

import java.util.List;

/**
 * A category lookup and store
 */
public interface CategoryRepository {

    /**
     * Gets a category by category name
     * @param pCategoryName category name
     * @return the category
     */
    VMECategory getCategory(String pCategoryName);

    /**
     * Adds a category to the store
     * @param pCategory category to be added
     */
    void addCategory(VMECategory pCategory);

    /**
     * Get a complete list of categories
     * @return the list of categories
     */
    List<String> getCategoryNames();
}
