package com.velleza.smartrobot.view.sortlistview;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velleza.smartrobot.R;

/**
 * Rows of names under their section letters; a letter is shown on the first row of its section.
 */
public class SortAdapter extends BaseQuickAdapter<SortModel, BaseViewHolder> {

    public SortAdapter() {
        super(R.layout.item_sort);
    }

    @Override
    protected void convert(BaseViewHolder helper, SortModel item) {
        int position = getData().indexOf(item);
        String letter = item.getSortLetters();
        helper.setVisible(R.id.tv_sort_letter, getPositionForSection(letter.charAt(0)) == position);
        helper.setText(R.id.tv_sort_letter, letter);
        helper.setText(R.id.tv_sort_name, item.getName());
    }

    /**
     * The first position whose section letter is section; -1 when there is none.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getData().size(); i++) {
            String letter = getData().get(i).getSortLetters();
            if (letter != null && letter.charAt(0) == section) return i;
        }
        return -1;
    }
}
