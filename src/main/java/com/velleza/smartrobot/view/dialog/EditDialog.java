/*
 * Wires the dialog_edit layout's cancel and OK buttons: both close the dialog, and OK then passes
 * the input's current text to the listener if one is set.
 */
package com.velleza.smartrobot.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.velleza.smartrobot.R;

/**
 * Asks for one line of text; confirm hands it to the listener.
 */
public class EditDialog extends Dialog {
    /**
     * Optional; when none is set, OK only closes the dialog.
     */
    private EditDialogListener listener;

    public interface EditDialogListener {
        void requestOk(String editText);
    }

    public EditDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_edit);
        final EditText input = (EditText) findViewById(R.id.et_dialog_input);
        findViewById(R.id.btn_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btn_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The text is passed as typed, possibly empty, with no trimming or checks.
                if (listener != null) listener.requestOk(input.getText().toString());
            }
        });
    }

    public void setEditDialogListener(EditDialogListener listener) {
        this.listener = listener;
    }
}
