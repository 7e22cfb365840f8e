/*
 * MyBatis mapper that runs selects built with MyBatis Dynamic SQL: the caller renders a
 * SelectStatementProvider, and SqlProviderAdapter's select method supplies the SQL text and its
 * bound parameters.
 */
package com.fenveno.core.app.business.sql.mapper;

import com.jfinal.kit.Ret;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.SelectProvider;
import org.mybatis.dynamic.sql.select.render.SelectStatementProvider;
import org.mybatis.dynamic.sql.util.SqlProviderAdapter;

@Mapper
public interface AppMapperV2 {
    @SelectProvider(type = SqlProviderAdapter.class, method = "select")
    List<Ret> selectRecord(SelectStatementProvider selectStatement);

    /**
     * The return type is a single Ret, so MyBatis gives null for no row and throws
     * TooManyResultsException when the query matches more than one.
     */
    @SelectProvider(type= SqlProviderAdapter.class, method="select")
    Ret selectOne(SelectStatementProvider selectStatement);
}
