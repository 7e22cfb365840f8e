/*
 * Unit tests cover several system utilities: upload saving, Excel export, Qiniu upload tokens,
 * parameter checks and fen/yuan conversion. Every file is written in the JUnit temporary folder,
 * except the upload with a null folder, which is deleted afterwards.
 */
package com.fenveno.core.app.system.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertNull;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.io.FileUtil;
import cn.hutool.crypto.digest.HMac;
import cn.hutool.crypto.digest.HmacAlgorithm;
import cn.hutool.json.JSONUtil;
import cn.hutool.poi.excel.ExcelUtil;

import com.fenveno.core.app.system.app.exception.MessageException;
import com.fenveno.core.app.system.app.pay.wxpay.PayUtils;
import com.fenveno.core.app.system.utils.excel.ExcelService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockMultipartFile;

class UtilsTest {

    @TempDir
    Path dir;

    @Test
    void uploadSavesInsideTheFolder() {
        // Directory parts of the original name are dropped, so a/b/given.txt lands directly in the
        // target folder.
        File given = UploadUtils.saveFile(new MockMultipartFile("f", "a/b/given.txt", null, "x".getBytes()), dir.toString());
        assertEquals(dir.toFile(), given.getParentFile());
        // A name without an extension is kept as it is.
        assertEquals("README", UploadUtils.saveFile(new MockMultipartFile("f", "README", null, "r".getBytes()), dir.toString()).getName());
        String name = "up" + System.nanoTime() + ".txt";
        // With a null folder, the file goes to Hutool's temporary directory under its original
        // name. The nanoTime suffix keeps runs from colliding.
        File tmp = UploadUtils.saveFile(new MockMultipartFile("f", name, null, "y".getBytes()), null);
        try {
            assertEquals(new File(FileUtil.getTmpDirPath(), name), tmp);
            assertEquals("y", FileUtil.readUtf8String(tmp));
        } finally {
            tmp.delete();
        }
        MessageException empty = assertThrows(MessageException.class,
                () -> UploadUtils.saveFile(new MockMultipartFile("f", "e.txt", null, new byte[0]), dir.toString()));
        assertEquals("file empty", empty.getErrorMessage());
    }

    @Test
    void excelExportWritesTheHandlersRows() {
        String path = dir.resolve("out.xlsx").toString();
        // The handler is called once per row index, starting at 0, and fills the map it is given.
        // Its keys become the header row that readAll uses as map keys.
        File file = new ExcelService().export(2, path, (index, map) -> {
            map.put("no", index);
            map.put("name", "row" + index);
            return map;
        });
        List<Map<String, Object>> rows = ExcelUtil.getReader(file).readAll();
        assertEquals(2, rows.size());
        assertEquals("row1", rows.get(1).get("name"));
        // The first handler call has index 0, and the integer cell reads back as a Long.
        assertEquals(0L, rows.get(0).get("no"));
    }

    @Test
    void qiniuTokenIsSignedAndNamesTheBucket() {
        // The token has the form ak:sign:policy. Here policy is the Base64 of a JSON put policy,
        // and sign is the URL-safe Base64 of HMAC-SHA1 over the encoded policy under the secret
        // key.
        String[] parts = new QNUtils("https://cdn.example", "photos", "ak", "sk").getToken().split(":");
        assertEquals("ak", parts[0]);
        assertEquals(java.util.Base64.getUrlEncoder().encodeToString(new HMac(HmacAlgorithm.HmacSHA1, "sk".getBytes()).digest(parts[2])), parts[1]);
        assertEquals("photos", JSONUtil.parseObj(Base64.decodeStr(parts[2], StandardCharsets.UTF_8)).getStr("scope"));
    }

    @Test
    void paramRefusals() {
        // Five characters against a maximum of 3 gives an excess of 5 - 3 = 2 in the message.
        assertEquals("名称不能超过3个字符（已超出2个字符）",
                assertThrows(MessageException.class, () -> Param.checkString("abcde", "名称", false, 1, 3)).getErrorMessage());
        assertEquals("年龄不能大于100",
                assertThrows(MessageException.class, () -> Param.checkInteger(101, "年龄", false, 0, 100)).getErrorMessage());
        assertEquals("纬度坐标不能大于90.0",
                assertThrows(MessageException.class, () -> Param.checkLocation(91.0, 0.0, "位置", false)).getErrorMessage());
        // With the last flag true, two null coordinates give null instead of an exception.
        assertNull(Param.checkLocation(null, null, "位置", true));
    }

    @Test
    void fenAndYuan() {
        // 1234 fen is 12.34 yuan. getMoney goes the other way, strips the currency sign and
        // thousands separator, and turns $1,234.5 into 123450.
        assertEquals("12.34", PriceUtils.getPrice(1234));
        assertEquals("1230", PayUtils.getMoney("12.3"));
        assertEquals("123450", PayUtils.getMoney("$1,234.5"));
    }
}
