package com.galtebex.tlx10.common.persistence;

/**
 * The databases the mapping database may be kept in, by the value of the tl.Dialect setting.
 */
public enum DatabaseDialect {
    H2("H2"),
    ORACLE("ORACLE"),
    SQL_SERVER("SQL_SERVER");

    private final String value;

    DatabaseDialect(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
