/*
 * Converts emoticon names typed in text to their codes, using the expression list from XmlUtil. It
 * also lays drawables over codes for display. The singleton keeps no state of its own; each call
 * works only on the text it is given.
 */
package com.zendania.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.zendania.uicompoent.component.Expression;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emoticons in text: the typed names (e.g. "[smile]") become codes f000..f107 for sending and storing,
 * and codes become images for showing.
 */
public class ExpressionUtil {

    private static ExpressionUtil instance;

    /**
     * Creates the single instance lazily; synchronized so two threads cannot create two instances.
     */
    public static synchronized ExpressionUtil getExpressionUtil() {
        if (instance == null) {
            instance = new ExpressionUtil();
        }
        return instance;
    }

    /** The text with every emoticon name replaced by its code; "" for null. */
    public String replaceWithNumber(String text, Context context) {
        if (text == null) {
            return "";
        }
        for (Expression e : XmlUtil.getXmlUtil().getExpressions()) {
            // Only entries of type TYPE_EXPRESSION are replaced, every occurrence at once. When
            // one name contains another, the list order decides which replacement wins.
            if (e.getType() == Expression.TYPE_EXPRESSION && text.contains(e.getRealName())) {
                text = text.replace(e.getRealName(), e.getName());
            }
        }
        return text;
    }

    /** The text to send: emoticon names as codes. */
    public String getExpressionNumber(String text, Context context) {
        return replaceWithNumber(text, context);
    }

    public SpannableString getExpressionsString(Context context, String text, String regex) {
        return getExpressionsString(context, new SpannableString(text == null ? "" : text), regex);
    }

    /** Puts the emoticon image over each match of regex that names an emoticon drawable. */
    public SpannableString getExpressionsString(Context context, SpannableString text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        // Every image is drawn as a 20 dp square, e.g. 30 px at density 1.5.
        int size = Math.round(20 * context.getResources().getDisplayMetrics().density);
        while (m.find()) {
            // The matched text itself is looked up as a drawable name, so the regex must match
            // whole resource names. Matches with no such drawable stay as text.
            int id = context.getResources().getIdentifier(m.group(), "drawable", context.getPackageName());
            if (id != 0) {
                Drawable d = context.getResources().getDrawable(id);
                d.setBounds(0, 0, size, size);
                // The span is exclusive at both ends, so text typed next to the image later does
                // not join the span.
                text.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }
}
