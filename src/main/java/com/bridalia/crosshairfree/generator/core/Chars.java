package com.bridalia.crosshairfree.generator.core;

import java.util.HashMap;
import java.util.Map;

/**
 * 48 styles of each letter, from Unicode's styled letter forms: letter_variants[row][style].
 * The rows follow MyRecyclerAdapter.letterNo, where R comes before Q.
 */
public class Chars {
    private static final String ROW_ORDER = "ABCDEFGHIJKLMNOPRQSTUVWXYZ";
    /** First capital A of each Mathematical Alphanumeric style; its small a follows 26 later. */
    private static final int[] MATH_STYLES = {0x1D400, 0x1D434, 0x1D468, 0x1D49C, 0x1D4D0, 0x1D504, 0x1D538,
            0x1D56C, 0x1D5A0, 0x1D5D4, 0x1D608, 0x1D63C, 0x1D670};
    /** Capital A of the enclosed and wide forms: circled, negative circled, squared, negative squared, fullwidth, regional indicator. */
    private static final int[] CAPITAL_STYLES = {0x24B6, 0x1F150, 0x1F130, 0x1F170, 0xFF21, 0x1F1E6};
    /** Small a of the circled, parenthesized and fullwidth forms. */
    private static final int[] SMALL_STYLES = {0x24D0, 0x249C, 0xFF41};
    private static final String SMALL_CAPITALS = "ᴀʙᴄᴅᴇꜰɢʜɪᴊᴋʟᴍɴᴏᴘǫʀꜱᴛᴜᴠᴡxʏᴢ";
    private static final String UPSIDE_DOWN = "ɐqɔpǝɟƃɥᴉɾʞlɯuodbɹsʇnʌʍxʎz";
    /** Strikethrough, short stroke, underline, double underline, overline, slash, tilde, ring below, x above. */
    private static final char[] MARKS = {'\u0336', '\u0335', '\u0332', '\u0333', '\u0305', '\u0338', '\u0334', '\u0325', '\u033D'};
    /** Letters that Unicode keeps in the Letterlike Symbols block instead of the math styles. */
    private static final Map<Integer, Integer> LETTERLIKE = new HashMap<>();

    static {
        int[][] pairs = {{0x1D455, 0x210E}, {0x1D49D, 0x212C}, {0x1D4A0, 0x2130}, {0x1D4A1, 0x2131},
                {0x1D4A3, 0x210B}, {0x1D4A4, 0x2110}, {0x1D4A7, 0x2112}, {0x1D4A8, 0x2133}, {0x1D4AD, 0x211B},
                {0x1D4BA, 0x212F}, {0x1D4BC, 0x210A}, {0x1D4C4, 0x2134}, {0x1D506, 0x212D}, {0x1D50B, 0x210C},
                {0x1D50C, 0x2111}, {0x1D515, 0x211C}, {0x1D51D, 0x2128}, {0x1D53A, 0x2102}, {0x1D53F, 0x210D},
                {0x1D545, 0x2115}, {0x1D547, 0x2119}, {0x1D548, 0x211A}, {0x1D549, 0x211D}, {0x1D551, 0x2124}};
        for (int[] pair : pairs) LETTERLIKE.put(pair[0], pair[1]);
    }

    public String[][] letter_variants = new String[26][48];

    public Chars() {
        for (int row = 0; row < 26; row++) {
            int letter = ROW_ORDER.charAt(row) - 'A';
            String[] styles = letter_variants[row];
            int style = 0;
            for (int base : MATH_STYLES) {
                styles[style++] = codePoint(base + letter);
                styles[style++] = codePoint(base + 26 + letter);
            }
            for (int base : CAPITAL_STYLES) styles[style++] = codePoint(base + letter);
            for (int base : SMALL_STYLES) styles[style++] = codePoint(base + letter);
            styles[style++] = String.valueOf(SMALL_CAPITALS.charAt(letter));
            styles[style++] = String.valueOf(UPSIDE_DOWN.charAt(letter));
            styles[style++] = String.valueOf((char) ('A' + letter));
            styles[style++] = String.valueOf((char) ('a' + letter));
            for (char mark : MARKS) styles[style++] = (char) ('A' + letter) + String.valueOf(mark);
        }
    }

    private static String codePoint(int codePoint) {
        Integer letterlike = LETTERLIKE.get(codePoint);
        return new String(Character.toChars(letterlike != null ? letterlike : codePoint));
    }
}
