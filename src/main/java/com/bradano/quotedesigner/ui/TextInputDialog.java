package com.bradano.quotedesigner.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bradano.quotedesigner.HelperUI;
import com.bradano.quotedesigner.R;

public class TextInputDialog extends Dialog {

    private EditText et;
    private Button btn;

    /**
     * OK passes the trimmed text to clickOK. Empty text is refused, and so is a number below 1 or
     * past the largest int.
     */
    public TextInputDialog(final Context context, final int inputType) {
	super(context);

	setContentView(R.layout.text_input_dialog);

	et = (EditText) findViewById(R.id.inputEditText);
	btn = (Button) findViewById(R.id.okButton);

	et.setInputType(inputType);

	btn.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		String text = et.getText().toString().trim();
		boolean isOK = false;

		if (text.length() > 0) {
		    // This must match exactly. A number type combined with flags skips the checks below.
		    if (inputType == InputType.TYPE_CLASS_NUMBER) {
			try {
			    if (Integer.parseInt(text) < 1) {
				HelperUI.setWarningMessage(R.string.warning_zero, context);
			    } else {
				isOK = true;
			    }
			} catch (NumberFormatException e) {
			    // Digits past the largest int do not parse.
			    HelperUI.setWarningMessage(R.string.warning_large_number, context);
			}
		    } else {
			isOK = true;
		    }

		} else {
		    HelperUI.setWarningMessage(R.string.warning_empty, context);
		}

		// On invalid input the dialog stays open so the text can be corrected.
		if (isOK) {
		    clickOK(text);
		    dismiss();
		}
	    }
	});
    }

    /**
     * textval must be non-null. The cursor goes to its end.
     */
    public void showDialog(String textval) {
	et.setText(textval);
	et.setSelection(textval.length());
	show();
    }

    //di-override untuk menangkap OK nya
    protected void clickOK(String value) {
    }
}
