/*
 * Builds MyBatis Dynamic SQL selects from a table, columns and an OnQueryV2 callback, renders them
 * for MyBatis 3 and logs the SQL and parameters at debug level. It then runs them through the
 * mapper as a full list, a single row or a PageHelper page. Each run method rebuilds the statement
 * through the same query-then-render path.
 */
package com.fenveno.core.app.system.utils.query;

import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;
import com.jfinal.kit.JsonKit;
import com.jfinal.kit.Ret;
import com.fenveno.core.app.business.sql.mapper.AppMapperV2;

import java.util.List;

import org.mybatis.dynamic.sql.BasicColumn;
import org.mybatis.dynamic.sql.SqlBuilder;
import org.mybatis.dynamic.sql.SqlTable;
import org.mybatis.dynamic.sql.render.RenderingStrategies;
import org.mybatis.dynamic.sql.select.QueryExpressionDSL;
import org.mybatis.dynamic.sql.select.SelectModel;
import org.mybatis.dynamic.sql.select.render.SelectStatementProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public final class QueryServiceV2 {
    private static final Logger log = LoggerFactory.getLogger(QueryServiceV2.class);
    @Autowired
    protected AppMapperV2 appMapper;

    /**
     * 查询构建器V2
     */
    public final QueryExpressionDSL.QueryExpressionWhereBuilder query(SqlTable table, OnQueryV2 onQuery, BasicColumn... columns) {
        QueryExpressionDSL<SelectModel> selectModelQueryExpressionDSL = SqlBuilder.select(columns).from(table);
        // Joins are added before where() is called, so the callback's join clauses come before the
        // where clause in the built select.
        onQuery.onLeftJoin(selectModelQueryExpressionDSL);
        QueryExpressionDSL.QueryExpressionWhereBuilder query = selectModelQueryExpressionDSL.where();
        onQuery.onQuery(query);
        return query;
    }

    /**
     * 查询语句渲染
     */
    public final SelectStatementProvider queryStatement(SqlTable table, OnQueryV2 onQuery, BasicColumn... columns) {
        QueryExpressionDSL.QueryExpressionWhereBuilder query = query(table, onQuery, columns);
        // The MyBatis 3 rendering strategy turns values into placeholders bound to the parameter
        // map, which is logged below as JSON.
        SelectStatementProvider selectStatementProvider = ((SelectModel) query.build()).render(RenderingStrategies.MYBATIS3);
        log.debug(selectStatementProvider.getSelectStatement());
        log.debug(JsonKit.toJson(selectStatementProvider.getParameters()));
        return selectStatementProvider;
    }

    public final List<Ret> queryAll(SqlTable table, OnQueryV2 onQuery, BasicColumn... columns) {
        return appMapper.selectRecord(queryStatement(table, onQuery, columns));
    }

    public final Ret queryOne(SqlTable table, OnQueryV2 onQuery, BasicColumn... columns) {
        return appMapper.selectOne(queryStatement(table, onQuery, columns));
    }

    public final Page<?> queryPage(SqlTable table, OnQueryV2 onQuery, int page, int pageSize, BasicColumn... columns) {
        // startPage is called right before the mapper call inside doSelectPage, so PageHelper
        // applies paging to that one select. For example, page 2 with pageSize 10 asks for rows 11
        // to 20.
        return PageHelper.startPage(page, pageSize).doSelectPage(() -> appMapper.selectRecord(queryStatement(table, onQuery, columns)));
    }

    public List<Ret> queryByMonth(String key, OnQueryV2 onQuery, int range) {
        return null;
    }
}
