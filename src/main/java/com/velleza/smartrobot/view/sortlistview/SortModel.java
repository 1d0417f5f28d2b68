/*
 * Holds one list entry: its display name, the section letter string that PinyinComparator and
 * SortAdapter read, and an extra object the caller attaches.
 */
package com.velleza.smartrobot.view.sortlistview;

/**
 * A list entry with its name's section letter (A-Z or #).
 */
public class SortModel {
    private String name;
    private String sortLetters;
    /**
     * Carried as given; the sorting and adapter code never read it.
     */
    private Object extra;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }
}
