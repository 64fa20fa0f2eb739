/*
 * Edits one oil entry in a dialog that the user cannot cancel: number input edits its remainder,
 * and any other input type edits its name. On confirm, a changed value is stored in the selected
 * model and the whole list is sent through OilModel.writeOilAmount or writeOilName, and then the
 * optional listener runs. Both buttons close the dialog, even after a rejected name.
 */
package com.VALREVIO.ChengHao.CustomView;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.VALREVIO.ChengHao.BlueVersion.Data.OilModel;
import com.VALREVIO.ChengHao.R;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class OilEditorDialog extends AlertDialog implements View.OnClickListener {
    private Context context;
    /**
     * An InputType value: TYPE_CLASS_NUMBER selects remainder editing, and TYPE_CLASS_TEXT is the
     * only other type that can save a change.
     */
    private int inputType;
    private OilModel selectModel;
    private EditText editText;
    private DialogButtonClick dialogButtonClick;
    private List<OilModel> oilModels;

    public interface DialogButtonClick {
        void dialogConfirmButtonClick();
    }

    public OilEditorDialog(Context context, int type, List<OilModel> oilModels, int selectIndex) {
        super(context);
        this.context = context;
        this.inputType = type;
        this.oilModels = oilModels;
        // selectIndex must be a valid index into oilModels, otherwise get throws.
        this.selectModel = oilModels.get(selectIndex);
        // Back presses and touches outside do not close the dialog; only its two buttons do.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.oil_editor_dialog_layout);
        editText = findViewById(R.id.dialog_edit_text);
        editText.setInputType(inputType);
        if (inputType == InputType.TYPE_CLASS_NUMBER) {
            TextView titleText = findViewById(R.id.dialog_title_text);
            titleText.setText(R.string.remain1);
            editText.setText(String.valueOf(selectModel.remainder));
        } else {
            editText.setText(selectModel.name);
        }

        findViewById(R.id.dialog_cancel_button).setOnClickListener(this);
        findViewById(R.id.dialog_confirm_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_confirm_button) {
            boolean isClick = true;
            if (inputType == InputType.TYPE_CLASS_NUMBER) {
                try {
                    // Nothing is written when the entered number equals the stored remainder.
                    if (Integer.parseInt(editText.getText().toString()) != selectModel.remainder) {
                        // The value is capped at total, e.g. entering 150 with a total of 100
                        // stores 100; negative numbers are not capped.
                        selectModel.remainder = Math.min(Integer.parseInt(editText.getText().toString()), selectModel.total);
                        // Sends the whole list, which includes the edited item.
                        OilModel.writeOilAmount(oilModels);
                    }
                } catch (NumberFormatException e) {
                    // An empty field, or more digits than an int holds, leaves it unchanged.
                }
            } else {
                // A type other than number or plain text saves nothing but still runs the
                // listener.
                if (inputType == InputType.TYPE_CLASS_TEXT && !editText.getText().toString().equals(selectModel.name)) {
                    // The device stores at most 16 bytes for an oil name
                    byte[] bytes = editText.getText().toString().getBytes(StandardCharsets.UTF_8);
                    // The limit counts UTF-8 bytes, so 16 ASCII letters fit, but six three-byte
                    // characters (18 bytes) do not.
                    if (bytes.length <= 16) {
                        selectModel.name = editText.getText().toString();
                        OilModel.writeOilName(oilModels);
                    } else {
                        isClick = false;
                        Toast.makeText(context, R.string.longer16, Toast.LENGTH_LONG).show();
                    }
                }
            }
            // The listener also runs when nothing changed, but not when a name was rejected.
            if (dialogButtonClick != null && isClick) {
                dialogButtonClick.dialogConfirmButtonClick();
            }
        }
        dismiss();
    }

    public void setDialogButtonClick(DialogButtonClick dialogButtonClick) {
        this.dialogButtonClick = dialogButtonClick;
    }
}
