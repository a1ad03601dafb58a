/*
 * Turns text into pinyin by splitting it into runs of Han characters and runs of everything else.
 * Non-Han characters are copied one at a time. Each Han run goes through one shared ICU
 * transliterator and comes back as one syllable per character, which is then kept whole or cut to
 * its first letter.
 */
package com.zendania.util;

import android.icu.text.Transliterator;

/**
 * Pinyin of Chinese text for sorting and indexing contacts: "张三" gives "zhangsan" and the initials
 * "zs". Other characters (ASCII included) pass unchanged; null gives "".
 */
public class PinYinUtil {

    private static Transliterator hanLatin;

    /** Initials: the first letter of each Chinese character's pinyin. */
    public static String converterToFirstSpell(String text) {
        return convert(text, false);
    }

    /** The full pinyin (no tones, no spaces). */
    public static String getPingYin(String text) {
        return convert(text, true);
    }

    private static String convert(String text, boolean full) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            int j = i;
            // Finds the longest Han run that starts at i; when j stays equal to i, the character
            // at i is not Han.
            while (j < text.length() && Character.UnicodeScript.of(text.charAt(j)) == Character.UnicodeScript.HAN) {
                j++;
            }
            if (j == i) {
                sb.append(text.charAt(i++));
                continue;
            }
            for (String s : syllables(text.substring(i, j))) {
                // An empty syllable is appended as is, because substring(0, 1) would throw on it.
                sb.append(full || s.isEmpty() ? s : s.substring(0, 1));
            }
            i = j;
        }
        return sb.toString();
    }

    /** One syllable per character; the run is read as a whole so that words pick the right reading. */
    private static synchronized String[] syllables(String han) {
        if (hanLatin == null) {
            // Created on first use and then reused; the synchronized method makes it created once
            // and used by one thread at a time. The ID transliterates Han to Latin and then Latin
            // to ASCII, which drops the tone marks.
            hanLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        String[] words = hanLatin.transliterate(han).trim().split("\\s+");
        // The words line up with the characters only when there are as many of them as characters.
        // Otherwise, for example when a run of 3 characters gives 2 words, each character is
        // transliterated alone.
        if (words.length == han.length()) {
            return words;
        }
        words = new String[han.length()];
        for (int k = 0; k < han.length(); k++) {
            words[k] = hanLatin.transliterate(han.substring(k, k + 1)).trim();
        }
        return words;
    }
}
