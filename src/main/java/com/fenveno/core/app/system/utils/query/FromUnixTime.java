/*
 * Renders a SQL FROM_UNIXTIME call around a column for MyBatis Dynamic SQL, optionally with a
 * format pattern, and reports its result type as VARCHAR.
 */
package com.fenveno.core.app.system.utils.query;

import java.sql.JDBCType;
import java.util.Optional;

import org.mybatis.dynamic.sql.BindableColumn;
import org.mybatis.dynamic.sql.render.TableAliasCalculator;
import org.mybatis.dynamic.sql.select.function.AbstractUniTypeFunction;

public class FromUnixTime<T> extends AbstractUniTypeFunction<T, FromUnixTime<T>>{
    public static final String operator = "FROM_UNIXTIME";
    public final String pattern;
    public FromUnixTime(BindableColumn<T> column) {
        super(column);
        this.pattern =null;
    }

    public FromUnixTime(BindableColumn<T> column,String pattern) {
        super(column);
        this.pattern = pattern;
    }

    @Override
    public String renderWithTableAlias(TableAliasCalculator tableAliasCalculator) {
        if (pattern!=null) {
            // The pattern is written into the SQL text between single quotes, not bound as a
            // parameter, so column c with pattern %Y-%m renders as FROM_UNIXTIME(c,'%Y-%m').
            return operator + "(" + column.renderWithTableAlias(tableAliasCalculator) + ","+"'"+pattern+"'"+")";
        }else{
            return operator + "(" + column.renderWithTableAlias(tableAliasCalculator) + ")";
        }
    }

    @Override
    protected FromUnixTime<T> copy() {
        // Copies keep the pattern, so derived functions render the same text.
        return new FromUnixTime<T>(column,pattern);
    }

    @Override
    public Optional<JDBCType> jdbcType() {
        return Optional.of(JDBCType.VARCHAR);
    }
}
