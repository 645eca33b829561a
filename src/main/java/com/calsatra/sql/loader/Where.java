package com.calsatra.sql.loader;

import com.calsatra.sql.SqlModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The tail of a query, always rendered as WHERE, GROUP BY, ORDER BY, LIMIT whatever the order of
 * the calls. The WHERE part ANDs the example's non-null fields, each bound as a parameter.
 */
public class Where {
    private final StringBuilder where = new StringBuilder();
    private final List<String> args = new ArrayList<>();
    private String groupBy = "";
    private String orderBy = "";
    private String limit = "";

    public static Where q(Object example) {
        Where q = new Where();
        for (Map.Entry<String, Object> value : SqlModel.values(example).entrySet()) {
            // The first condition opens with WHERE, the rest join with AND.
            q.where.append(q.args.isEmpty() ? " WHERE " : " AND ").append(SqlModel.quote(value.getKey())).append("=?");
            // Every value is bound as text through String.valueOf.
            q.args.add(String.valueOf(value.getValue()));
        }
        return q;
    }

    public Where groupBy(String column) {
        // A second call replaces the previous grouping.
        groupBy = " GROUP BY " + SqlModel.quote(column);
        return this;
    }

    public Where orderByDESC(String column) {
        orderBy = " ORDER BY " + SqlModel.quote(column) + " DESC";
        return this;
    }

    public Where limit(int count) {
        limit = " LIMIT " + count;
        return this;
    }

    public String toSql() {
        // Fixed order, so calling limit before groupBy still renders valid SQL.
        return where + groupBy + orderBy + limit;
    }

    public String[] getArgs() {
        return args.toArray(new String[0]);
    }
}
