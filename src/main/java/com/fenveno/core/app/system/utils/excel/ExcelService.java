/*
 * Builds a spreadsheet file at the given path by asking the handler for one row map per index from
 * 0 to size minus 1, then writes all rows in one call and returns a File for that path.
 */
package com.fenveno.core.app.system.utils.excel;

import cn.hutool.poi.excel.ExcelUtil;
import cn.hutool.poi.excel.ExcelWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public final class ExcelService {

    public final File export(int size, String path, ExportHandler exportHandler) {
        // 通过工具类创建writer
        ExcelWriter writer = ExcelUtil.getWriter(path);
        writer.setOnlyAlias(true);//只写入有别名的字段
        ArrayList<Map<String, Object>> rows = new ArrayList<>();
        for (int idx = 0; idx < size; idx++) {
            // Each call gets a fresh, insertion-ordered map, so rows do not share state and column
            // order follows insertion order.
            LinkedHashMap map = new LinkedHashMap();
            Map<String, Object> row = exportHandler.onRead(idx, map);
            rows.add(row);
        }
        // 一次性写出内容，使用默认样式，强制输出标题
        writer.write(rows, true);
        // 关闭writer，释放内存
        writer.close();
        return new File(path);
    }
}
