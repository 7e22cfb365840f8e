/*
 * Paging and search inputs with defaults: an empty keyword, page 1, and 30 rows per page.
 */
package com.fenveno.core.app.system.app.model;

import lombok.Data;

@Data
public class RequestParams {
    protected LongId shopId;
    protected String appid;
    protected String kw = "";
    protected int page = 1;
    protected int size = 30;
    protected int pageSize = 30;
}
