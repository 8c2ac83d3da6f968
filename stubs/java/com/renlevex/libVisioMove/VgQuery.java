// Stands in for the map engine (libVisioMove): a query for spatial objects, field by field.
package com.renlevex.libVisioMove;

import java.util.ArrayList;
import java.util.List;

public class VgQuery {
    public enum Operator {
        eEquals
    }

    /** The conditions, each {field, value}; all must hold. */
    final List<String[]> conditions = new ArrayList<>();

    public VgQuery where(String field, Operator operator, String value) {
        conditions.add(new String[] {field, value});
        return this;
    }
}
