/*
 * Builds a single-choice AlertDialog from a list of strings. The Builder collects the texts, the
 * index checked on opening and an optional listener, and create() turns them into the dialog.
 * Tapping a row reports its index and closes the dialog at once, so there is no confirm button.
 */
package com.velleza.smartrobot.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import java.util.List;

/**
 * A dialog to pick one of a list of texts.
 */
public class DataPickerDialog {

    public interface OnDataSelectedListener {
        void onDataSelected(int selectedIndex);
    }

    public static class Builder {
        private final Context context;
        private List<String> data;
        /**
         * Index checked when the dialog opens; it stays 0, the first row, unless set.
         */
        private int selection;
        private OnDataSelectedListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setData(List<String> data) {
            this.data = data;
            return this;
        }

        public Builder setSelection(int selection) {
            this.selection = selection;
            return this;
        }

        public Builder setOnDataSelectedListener(OnDataSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * setData must be called first, because a null list throws when it is turned into an
         * array.
         */
        public Dialog create() {
            return new AlertDialog.Builder(context)
                    .setSingleChoiceItems(data.toArray(new String[0]), selection, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Without a listener the tap still closes the dialog.
                            if (listener != null) listener.onDataSelected(which);
                            dialog.dismiss();
                        }
                    }).create();
        }
    }
}
