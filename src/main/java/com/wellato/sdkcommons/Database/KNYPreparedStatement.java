package com.wellato.sdkcommons.Database;

import java.util.List;

/**
 * SQL with '?' placeholders and the values bound to them, in order.
 */
public class KNYPreparedStatement {

    private final String query;

    private final List<Object> values;

    public KNYPreparedStatement(String query, List<Object> values) {
        this.query = query;
        this.values = values;
    }

    public String getQuery() {
        return query;
    }

    public List<Object> getValues() {
        return values;
    }
}
