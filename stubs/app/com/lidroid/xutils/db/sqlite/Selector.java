/*
 * Replacement of outside code: xUtils 2's Selector: a query of one entity's table.
 */
package com.lidroid.xutils.db.sqlite;

public class Selector {

    private final Class<?> entityType;

    private WhereBuilder where;

    private String orderBy;

    private int limit;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        where = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        if (where == null) {
            return where(columnName, op, value);
        }
        where.and(columnName, op, value);
        return this;
    }

    public Selector orderBy(String columnName, boolean desc) {
        // Each call here replaces the earlier order, while xUtils 2 keeps every orderBy call as a
        // further sort key.
        orderBy = '"' + columnName + (desc ? "\" DESC" : "\" ASC");
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public WhereBuilder getWhere() {
        return where;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public String getLimit() {
        return limit > 0 ? String.valueOf(limit) : null;
    }
}
