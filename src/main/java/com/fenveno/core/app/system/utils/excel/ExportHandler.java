/*
 * Callback that fills and returns the row map for one export index.
 */
package com.fenveno.core.app.system.utils.excel;

import java.util.LinkedHashMap;

import org.jetbrains.annotations.NotNull;

public interface ExportHandler {
    @NotNull
    LinkedHashMap onRead(int index, LinkedHashMap map);
}
