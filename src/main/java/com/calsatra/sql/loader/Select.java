package com.calsatra.sql.loader;

import com.calsatra.sql.SqlModel;

/**
 * A SELECT over the bean's table, with an optional Where.
 */
public class Select {
    private final String select;
    private Where where;

    private Select(String select) {
        this.select = select;
    }

    public static Select q(Object bean) {
        return q("*", bean);
    }

    /**
     * columns is written as given, so it may rename: "sender as user_address".
     */
    public static Select q(String columns, Object bean) {
        // columns is written raw, neither quoted nor bound, unlike the table name.
        return new Select("SELECT " + columns + " FROM " + SqlModel.quote(SqlModel.table(bean.getClass())));
    }

    public Select where(Where where) {
        this.where = where;
        return this;
    }

    public String toSql() {
        // Without a Where the query has no condition and returns every row.
        return where == null ? select : select + where.toSql();
    }

    public String[] getArgs() {
        return where == null ? new String[0] : where.getArgs();
    }
}
