package cn.com.melvonex.ebook.common.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.melvonex.ebook.bean.Account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The small rules the jobs rest on: a bad saved or received JSON gives null (callers null-check),
 * uploaded pictures and downloads get stable MD5 names with their extension, a multiple-choice
 * answer is marked by set arithmetic, and typed server addresses are checked before a login.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void badJsonGivesNull() {
        assertNull(GsonUtils.jsonToBean("", Account.class));
        assertNull(GsonUtils.jsonToBean("{\"userName\":", Account.class));
        assertNull(GsonUtils.jsonToBean("[1,2]", Account.class));
        assertEquals("张三", GsonUtils.jsonToBean("{\"userName\":\"张三\"}", Account.class).getUserName());
    }

    @Test
    public void fileNamesAreTheMd5WithTheExtension() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FileUtils.generate("abc"));
        assertEquals(FileUtils.generate("/sdcard/a.b/p.jpg") + ".jpg", FileUtils.decodeNameByMD5("/sdcard/a.b/p.jpg"));
        assertEquals(FileUtils.generate("/sdcard/a.b/p"), FileUtils.decodeNameByMD5("/sdcard/a.b/p"));
        assertEquals("pdf", FileUtils.getPrefix("%E8%AF%BE.a.pdf"));
        assertEquals("", FileUtils.getPrefix("readme"));
    }

    @Test
    public void multipleChoiceMarking() {
        String[] right = {"1", "3"};
        String[] mine = {"1", "2"};
        String[] both = StringUtils.intersect(right, mine);
        assertArrayEquals(new String[]{"1"}, both);
        assertArrayEquals(new String[]{"2"}, StringUtils.minus(mine, both));
    }

    @Test
    public void typedAddresses() {
        assertTrue(StringUtils.isURL("http://192.168.1.10:80/wkt"));
        assertTrue(StringUtils.isURL("https://cloud.example/cloud"));
        assertFalse(StringUtils.isURL("192.168.1.10/wkt"));
        assertTrue(RegexpUtils.isIP("192.168.1.10"));
        assertFalse(RegexpUtils.isIP("192.168.1.256"));
        assertFalse(RegexpUtils.isIP("192.168.1"));
    }
}
