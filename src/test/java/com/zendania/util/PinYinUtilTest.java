/*
 * Checks PinYinUtil's initials and full pinyin for a Chinese name, that Latin letters pass through
 * unchanged even after a Chinese character, and that null gives an empty string.
 */
package com.zendania.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinYinUtilTest {

    @Test
    public void initialsAndPinyinForTheContactIndex() {
        assertEquals("zs", PinYinUtil.converterToFirstSpell("张三"));
        assertEquals("zhangsan", PinYinUtil.getPingYin("张三"));
        assertEquals("Tom", PinYinUtil.converterToFirstSpell("Tom"));
        assertEquals("lTom", PinYinUtil.converterToFirstSpell("李Tom"));
        assertEquals("", PinYinUtil.getPingYin(null));
    }
}
