/*
 * An immutable pair of a name and an index. The second constructor copies both fields from another
 * instance.
 */
package com.renlevex.visiomoveessential.internal.data;

public class NamedIndex {
    public final String name;
    public final int index;

    public NamedIndex (String name, int index) {
        this.name = name;
        this.index = index;
    }

    public NamedIndex (NamedIndex namedIndex) {
        this.name = namedIndex.name;
        this.index = namedIndex.index;
    }
}
