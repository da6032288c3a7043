/*
 * Collects column maps and an optional raw where string, then build() turns them into one SQL text
 * with a matching list of bound values. The add methods append to the builder and return it, so
 * calls chain and can repeat. build() reads the collected state without clearing it, so calling it
 * twice gives the same statement.
 */
package com.wellato.sdkcommons.Database.QueryBuilder;

import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds an UPDATE or a SELECT on one table. Column maps hold {column: value, "dataType": type};
 * their values are bound as parameters. A where string is taken as it is, after the map
 * conditions.
 */
public class KNYBasePreparedStatementBuilder {

    private final String tableName;

    private final KNYPreparedStatementBuilderType type;

    /**
     * Each map can hold several columns, and build() writes every key except "dataType" as a SET
     * item.
     */
    private final List<LinkedHashMap<String, Object>> updateColumns = new ArrayList<LinkedHashMap<String, Object>>();

    private final List<LinkedHashMap<String, Object>> whereConditions = new ArrayList<LinkedHashMap<String, Object>>();

    private final List<String> projectionColumns = new ArrayList<String>();

    /**
     * Only the last string passed is kept; null means there is no raw clause.
     */
    private String whereConditionString;

    KNYBasePreparedStatementBuilder(String tableName, KNYPreparedStatementBuilderType type) {
        this.tableName = tableName;
        this.type = type;
    }

    public KNYBasePreparedStatementBuilder addUpdateColumnsMap(ArrayList<LinkedHashMap<String, Object>> columns) {
        updateColumns.addAll(columns);
        return this;
    }

    public KNYBasePreparedStatementBuilder addWhereConditionMap(ArrayList<LinkedHashMap<String, Object>> conditions) {
        whereConditions.addAll(conditions);
        return this;
    }

    public KNYBasePreparedStatementBuilder addWhereConditionAsAString(String condition) {
        whereConditionString = condition;
        return this;
    }

    public KNYBasePreparedStatementBuilder addProjectionColumns(List<String> columns) {
        if (columns != null) {
            projectionColumns.addAll(columns);
        }
        return this;
    }

    /**
     * For example UPDATE [t] SET [c] = ? WHERE [id] = ? AND (raw), or SELECT [id] FROM [t] WHERE
     * raw. An UPDATE without columns fails with 2050.
     */
    public KNYPreparedStatement build() throws KNYDatabaseException {
        // Values are collected in the order their placeholders are written, SET items before where
        // items, so the nth ? matches the nth value.
        List<Object> values = new ArrayList<Object>();
        StringBuilder sql = new StringBuilder();
        if (type == KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeUpdate) {
            if (updateColumns.isEmpty()) {
                throw new KNYDatabaseException(2050, "SDKCommonsDomain", "An update needs at least one column to set on " + tableName, null);
            }
            sql.append("UPDATE [").append(tableName).append("] SET ");
            appendColumns(sql, updateColumns, ", ", values);
        } else {
            sql.append("SELECT ");
            for (int i = 0; i < projectionColumns.size(); i++) {
                sql.append(i > 0 ? ", [" : "[").append(projectionColumns.get(i)).append("]");
            }
            // When there are no projection columns the loop wrote nothing, so * is selected; e.g.
            // columns [id, name] on t give SELECT [id], [name] FROM [t].
            sql.append(projectionColumns.isEmpty() ? "*" : "").append(" FROM [").append(tableName).append("]");
        }
        if (!whereConditions.isEmpty() || whereConditionString != null) {
            sql.append(" WHERE ");
            appendColumns(sql, whereConditions, " AND ", values);
            if (whereConditionString != null) {
                // The raw string is wrapped in parentheses only when map conditions come before
                // it, so an OR inside it cannot bind looser than the ANDs; on its own it is
                // appended bare.
                sql.append(whereConditions.isEmpty() ? whereConditionString : " AND (" + whereConditionString + ")");
            }
        }
        return new KNYPreparedStatement(sql.toString(), values);
    }

    private static void appendColumns(StringBuilder sql, List<LinkedHashMap<String, Object>> columns, String separator,
                                      List<Object> values) {
        for (int i = 0; i < columns.size(); i++) {
            for (Map.Entry<String, Object> entry : columns.get(i).entrySet()) {
                if (!"dataType".equals(entry.getKey())) {
                    // The separator goes before the entries of every map after the first; the
                    // "dataType" key is a type marker and never becomes a column.
                    sql.append(i > 0 ? separator : "").append("[").append(entry.getKey()).append("] = ?");
                    Object value = entry.getValue();
                    // INTEGER columns with a numeric value are bound as long, so a Double 3.7
                    // becomes 3L; any other value, including a String under INTEGER, is bound
                    // unchanged.
                    boolean integer = columns.get(i).get("dataType") == ObjectAttributeDataType.INTEGER && value instanceof Number;
                    values.add(integer ? (Object) ((Number) value).longValue() : value);
                }
            }
        }
    }
}
