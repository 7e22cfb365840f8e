/*
 * Pins the exact maps Res builds for success with and without data, for failure and for a message;
 * each has a status, data or msg, and a machine tag.
 */
package com.fenveno.core.app.system.app.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.github.pagehelper.Page;
import com.jfinal.kit.Ret;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ResTest {

    @Test
    void envelopes() {
        assertEquals(Map.of("status", 200, "data", "x", "machine", "Mintleaf"), Res.s("x"));
        // Without data the data key is absent altogether, not present with a null value.
        assertEquals(Map.of("status", 200, "machine", "Mintleaf"), Res.s());
        assertEquals(Map.of("status", 500, "msg", "no", "machine", "Mintleaf"), Res.f("no"));
        assertEquals(Map.of("status", 203, "msg", "note", "machine", "Mintleaf"), Res.m("note"));
    }

    @Test
    void pageIsUnwrapped() {
        // A PageHelper page, page 2 of size 10, is flattened into a Ret with list, total, page and
        // pageSize instead of being serialized as a bare list.
        Page<Integer> page = new Page<>(2, 10);
        page.add(11);
        page.setTotal(11);
        Ret data = (Ret) Res.s(page).get("data");
        assertEquals(List.of(11), data.get("list"));
        // total comes back as a Long because Page keeps it as a long.
        assertEquals(11L, data.get("total"));
        assertEquals(2, data.get("page"));
        assertEquals(10, data.get("pageSize"));
    }
}
