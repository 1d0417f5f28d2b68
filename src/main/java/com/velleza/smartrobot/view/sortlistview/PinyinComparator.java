/*
 * Orders SortModel entries for the lettered list: "#" entries go after all others, then section
 * letters compare as strings, and ties compare names as spelled by CharacterParser.getSelling.
 */
package com.velleza.smartrobot.view.sortlistview;

import java.util.Comparator;

/**
 * By section letter, "#" last, then by name.
 */
public class PinyinComparator implements Comparator<SortModel> {
    @Override
    public int compare(SortModel a, SortModel b) {
        boolean aHash = "#".equals(a.getSortLetters()), bHash = "#".equals(b.getSortLetters());
        if (aHash != bHash) return aHash ? 1 : -1;
        int c = a.getSortLetters().compareTo(b.getSortLetters());
        return c != 0 ? c : CharacterParser.getInstance().getSelling(a.getName()).compareTo(CharacterParser.getInstance().getSelling(b.getName()));
    }
}
