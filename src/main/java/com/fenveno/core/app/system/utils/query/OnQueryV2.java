/*
 * Callback pair for the query service, which calls onLeftJoin on the select first and then onQuery
 * on its where builder.
 */
package com.fenveno.core.app.system.utils.query;

import org.mybatis.dynamic.sql.select.QueryExpressionDSL;
import org.mybatis.dynamic.sql.select.SelectModel;

public interface OnQueryV2 {
    void onQuery(QueryExpressionDSL.QueryExpressionWhereBuilder where);

    void onLeftJoin(QueryExpressionDSL<SelectModel> model);
}
