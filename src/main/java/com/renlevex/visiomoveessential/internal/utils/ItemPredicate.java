/*
 * Yes-or-no test that decides whether one list item is kept.
 */
package com.renlevex.visiomoveessential.internal.utils;

public interface ItemPredicate {

    public boolean test(Object item);
}
