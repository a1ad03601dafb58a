/*
 * Checks ExpressionUtil in both directions: bracketed names in text become codes, and codes that
 * match a regex and have an image become ImageSpans.
 */
package com.zendania.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExpressionUtilTest {

    /**
     * Matches f000 to f099 and f100 to f107, so f108 never matches.
     */
    private static final String CODES = "f0[0-9]{2}|f10[0-7]";

    @Test
    public void namesBecomeCodesAndCodesBecomeImages() {
        Context ctx = RuntimeEnvironment.getApplication();
        ExpressionUtil util = ExpressionUtil.getExpressionUtil();
        assertEquals("hi f000f039", util.getExpressionNumber("hi [smile][sun]", ctx));
        assertEquals("", util.replaceWithNumber(null, ctx));
        SpannableString shown = util.getExpressionsString(ctx, "a f001 f108 f107", CODES);
        ImageSpan[] spans = shown.getSpans(0, shown.length(), ImageSpan.class);
        assertEquals(1, spans.length); // f108 is no code, f107 has no image
        // Index 2 is where f001 starts in "a f001 f108 f107", so the single span covers the first
        // code.
        assertEquals(2, shown.getSpanStart(spans[0]));
    }
}
