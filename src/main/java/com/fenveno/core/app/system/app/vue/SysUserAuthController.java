/*
 * Backs the admin endpoints under /vue/auth by answering the two lookups the parent class asks
 * for: checking a mobile and password against sys_user, and loading a user's profile by id. Both
 * lookups run a single-row query through the inherited queryService, with the condition wrapped by
 * the where helper. The columns are declared once as static MyBatis Dynamic SQL objects and shared
 * by both lookups. Passwords are compared as MD5 hex, so rows must store that digest.
 */
package com.fenveno.core.app.system.app.vue;

import static org.mybatis.dynamic.sql.SqlBuilder.isEqualTo;

import cn.hutool.core.util.StrUtil;

import com.jfinal.kit.HashKit;
import com.jfinal.kit.Ret;
import com.fenveno.core.app.system.utils.query.OnQueryV2;

import java.sql.JDBCType;
import java.util.function.Consumer;

import org.mybatis.dynamic.sql.SqlColumn;
import org.mybatis.dynamic.sql.SqlTable;
import org.mybatis.dynamic.sql.select.QueryExpressionDSL;
import org.mybatis.dynamic.sql.select.SelectModel;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 管理后台登录，用户表 sys_user
 */
@RestController
@RequestMapping("/vue/auth")
public class SysUserAuthController extends VueAuthController {

    /**
     * Column handles serve both to build conditions and to pick the selected columns; their names
     * must match the sys_user schema.
     */
    private static final SqlTable SYS_USER = SqlTable.of("sys_user");
    private static final SqlColumn<Long> ID = SYS_USER.column("id", JDBCType.BIGINT);
    private static final SqlColumn<String> MOBILE = SYS_USER.column("mobile", JDBCType.VARCHAR);
    private static final SqlColumn<String> PASSWORD = SYS_USER.column("password", JDBCType.CHAR);
    private static final SqlColumn<String> NAME = SYS_USER.column("name", JDBCType.VARCHAR);
    private static final SqlColumn<String> AVATAR = SYS_USER.column("avatar", JDBCType.VARCHAR);
    private static final SqlColumn<String> INTRODUCTION = SYS_USER.column("introduction", JDBCType.VARCHAR);
    private static final SqlColumn<String> ROLES = SYS_USER.column("roles", JDBCType.VARCHAR);
    private static final SqlColumn<String> HOME = SYS_USER.column("home", JDBCType.VARCHAR);

    @Override
    protected LoginResutl onLogin(String mobile, String password) {
        // Matches on the mobile and on the MD5 of the submitted password in one query, so an
        // unknown mobile and a wrong password both give a null row; only id and home are selected.
        Ret row = queryService.queryOne(SYS_USER, where(w -> w.and(MOBILE, isEqualTo(mobile))
                .and(PASSWORD, isEqualTo(HashKit.md5(password)))), ID, HOME);
        LoginResutl resutl = new LoginResutl();
        // With no row the result keeps its defaults: suc false, and uid and home null.
        if (row != null) {
            resutl.setSuc(true);
            resutl.setUid(row.getStr("id"));
            resutl.setHome(row.getStr("home"));
        }
        return resutl;
    }

    @Override
    protected UserResult onUser(String uid) {
        // Long.valueOf throws NumberFormatException when uid is not a decimal number, for example
        // an empty string; the password column is not selected here.
        Ret row = queryService.queryOne(SYS_USER, where(w -> w.and(ID, isEqualTo(Long.valueOf(uid)))),
                MOBILE, NAME, AVATAR, INTRODUCTION, ROLES, HOME);
        // An unknown id yields null rather than an empty profile.
        if (row == null) {
            return null;
        }
        UserResult user = new UserResult();
        user.setMobile(row.getStr("mobile"));
        user.setName(row.getStr("name"));
        user.setAvatar(row.getStr("avatar"));
        user.setIntroduction(row.getStr("introduction"));
        // Roles are stored as one comma-separated string; for example admin,editor becomes the
        // list [admin, editor], as the login test expects.
        user.setRoles(StrUtil.split(row.getStr("roles"), ','));
        user.setHome(row.getStr("home"));
        return user;
    }

    /**
     * Adapts a lambda over the where builder into the OnQueryV2 callback that queryOne takes; only
     * the where part is supplied.
     */
    private OnQueryV2 where(Consumer<QueryExpressionDSL<SelectModel>.QueryExpressionWhereBuilder> condition) {
        return new OnQueryV2() {
            @Override
            public void onQuery(QueryExpressionDSL.QueryExpressionWhereBuilder where) {
                condition.accept(where);
            }

            // A single-table lookup needs no joins, so the join hook does nothing.
            @Override
            public void onLeftJoin(QueryExpressionDSL<SelectModel> model) {
            }
        };
    }
}
