package com.wellato.sdkcommons.Database.Contants;

/**
 * The SQL type a column value is bound as.
 */
public enum ObjectAttributeDataType {
    INTEGER,
    STRING
}
