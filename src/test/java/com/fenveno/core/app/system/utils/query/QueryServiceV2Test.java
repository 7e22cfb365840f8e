/*
 * Integration tests run QueryServiceV2 against a five-row qs_item table: list, single-row,
 * computed-column and paged queries. Each query is filtered by an OnQueryV2 that sets a lower
 * bound on id.
 */
package com.fenveno.core.app.system.utils.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mybatis.dynamic.sql.SqlBuilder.isGreaterThan;

import com.github.pagehelper.Page;
import com.jfinal.kit.Ret;

import java.sql.JDBCType;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.mybatis.dynamic.sql.SqlColumn;
import org.mybatis.dynamic.sql.SqlTable;
import org.mybatis.dynamic.sql.select.QueryExpressionDSL;
import org.mybatis.dynamic.sql.select.SelectModel;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class QueryServiceV2Test {

    static final SqlTable ITEM = SqlTable.of("qs_item");
    static final SqlColumn<Long> ID = ITEM.column("id", JDBCType.BIGINT);
    static final SqlColumn<String> NAME = ITEM.column("name", JDBCType.VARCHAR);
    static final SqlColumn<Long> CREATED = ITEM.column("created", JDBCType.BIGINT);

    @Autowired
    QueryServiceV2 queryService;

    /**
     * The PER_CLASS lifecycle lets this run once as an instance method that takes an injected
     * JdbcTemplate. Recreating the table makes every run start from the same five rows.
     */
    @BeforeAll
    void table(@Autowired JdbcTemplate jdbc) {
        jdbc.execute("CREATE OR REPLACE TABLE qs_item (id BIGINT PRIMARY KEY, name VARCHAR(32), created BIGINT)");
        for (int i = 1; i <= 5; i++) {
            // Row i gets id i, name "n" + i, and created 86400 × i seconds, which is i days after
            // the Unix epoch.
            jdbc.update("INSERT INTO qs_item VALUES (?, ?, ?)", i, "n" + i, 86400L * i);
        }
    }

    /**
     * Builds the filter for each query. onQuery adds id > bound to the where clause, and
     * onLeftJoin adds no join.
     */
    static OnQueryV2 idAbove(long id) {
        return new OnQueryV2() {
            public void onQuery(QueryExpressionDSL.QueryExpressionWhereBuilder where) {
                where.and(ID, isGreaterThan(id));
            }

            public void onLeftJoin(QueryExpressionDSL<SelectModel> model) {
            }
        };
    }

    @Test
    void queries() {
        List<Ret> all = queryService.queryAll(ITEM, idAbove(3), ID, NAME);
        assertEquals(List.of(4L, 5L), all.stream().map(r -> r.getLong("id")).toList());
        assertEquals("n5", queryService.queryOne(ITEM, idAbove(4), NAME).getStr("name"));
        // Row 5 has created = 432000 s, five days after the epoch, so formatting it with %Y gives
        // 1970.
        Ret day = queryService.queryOne(ITEM, idAbove(4), new FromUnixTime<>(CREATED, "%Y").as("year"));
        assertEquals("1970", day.getStr("year"));
    }

    @Test
    void pages() {
        // Page 2 with size 2 skips ids 1 and 2 and returns ids 3 and 4. The total still counts all
        // five rows matching id > 0.
        Page<?> page = queryService.queryPage(ITEM, idAbove(0), 2, 2, ID);
        assertEquals(5, page.getTotal());
        assertEquals(List.of(3L, 4L), page.stream().map(r -> ((Ret) r).getLong("id")).toList());
    }
}
