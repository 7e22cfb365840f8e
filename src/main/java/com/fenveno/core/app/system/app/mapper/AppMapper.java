/*
 * MyBatis mapper that runs select statements built with MyBatis Dynamic SQL, rendered through
 * SqlProviderAdapter's select method, and maps each row to a JFinal Ret map.
 */
package com.fenveno.core.app.system.app.mapper;

import com.jfinal.kit.Ret;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.SelectProvider;
import org.mybatis.dynamic.sql.select.render.SelectStatementProvider;
import org.mybatis.dynamic.sql.util.SqlProviderAdapter;

@Deprecated
@Mapper
public interface AppMapper {
    @SelectProvider(type = SqlProviderAdapter.class, method = "select")
    List<Ret> selectRecord(SelectStatementProvider selectStatement);

    /**
     * Single-row variant of selectRecord; the statement should match at most one row.
     */
    @SelectProvider(type = SqlProviderAdapter.class, method = "select")
    Ret selectOne(SelectStatementProvider selectStatement);
}
