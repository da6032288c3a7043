/*
 * Gives code outside the package its builders, since the builder's constructor is package-private;
 * each call returns a new builder.
 */
package com.wellato.sdkcommons.Database.QueryBuilder;

public class KNYPreparedStatementBuilderFactory {

    public static KNYBasePreparedStatementBuilder getPreparedStatementForTableName(String tableName,
                                                                                KNYPreparedStatementBuilderType type) {
        return new KNYBasePreparedStatementBuilder(tableName, type);
    }
}
