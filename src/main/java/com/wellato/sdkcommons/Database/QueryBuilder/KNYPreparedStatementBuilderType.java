/*
 * Picks what build() writes: UPDATE for Update, SELECT otherwise.
 */
package com.wellato.sdkcommons.Database.QueryBuilder;

public enum KNYPreparedStatementBuilderType {
    KSPreparedStatementBuilderTypeUpdate,
    KSPreparedStatementBuilderTypeRead
}
