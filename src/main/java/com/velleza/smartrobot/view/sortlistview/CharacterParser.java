package com.velleza.smartrobot.view.sortlistview;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Spells Chinese text by the first letter of each character's pinyin (found from its GB2312
 * code, whose level-1 characters are ordered by pinyin); other characters are kept, lower case.
 */
public class CharacterParser {
    private static final CharacterParser instance = new CharacterParser();
    private static final Charset GB2312 = Charset.forName("GB2312");
    /**
     * The first GB2312 code of each initial, a..z (i, u and v have none).
     */
    private static final int[] STARTS = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7,
            0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCDDA,
            0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
    private static final String LETTERS = "abcdefghjjklmnopqrstwwwxyz";

    public static CharacterParser getInstance() {
        return instance;
    }

    public String getSelling(String text) {
        if (text == null) return "";
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            sb.append(c < 0x80 ? Character.toString(c).toLowerCase(Locale.ROOT) : initial(c));
        }
        return sb.toString();
    }

    private static String initial(char c) {
        byte[] b = Character.toString(c).getBytes(GB2312);
        if (b.length < 2) return Character.toString(c);
        int code = ((b[0] & 0xFF) << 8) | (b[1] & 0xFF);
        if (code < STARTS[0] || code >= STARTS[STARTS.length - 1]) return Character.toString(c);
        for (int i = LETTERS.length() - 1; i >= 0; i--) {
            if (code >= STARTS[i]) return Character.toString(LETTERS.charAt(i));
        }
        return Character.toString(c);
    }
}
