/*
 * Asks for a single text value and returns it, trimmed, as the value of a ValuesModel through the
 * DialogInterface callback. The fragment tag serves as the heading and also as a switch. When it
 * equals the timeout_connection string, the field accepts numbers only and starts from the stored
 * timeout; otherwise it uses the default value or hint. setDefaultValue, setHintText and
 * setToShowPostmanNote must be called before the view is built, because initViews reads those
 * fields only once.
 */
package com.sn.restandroid.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sn.restandroid.R;
import com.sn.restandroid.models.ValuesModel;
import com.sn.restandroid.utils.DialogInterface;
import com.sn.restandroid.utils.Utility;

public class EnterDialog extends DialogFragment implements View.OnClickListener {

    //views
    private TextView textViewHeadingEnterValue, textViewNote;
    private EditText editTextValue;
    private Button buttonOk, buttonCancel;

    //clicklistener
    private DialogInterface dialogInterface;

    //data
    private String hintText;
    private String defaultValue;
    private boolean toShowPostmanNote;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_enter_dialog, container);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        //set canceledontouchoutside false for dialog
        getDialog().setCanceledOnTouchOutside(false);

        //init views
        initViews(view);

        return view;
    }

    @Override
    public void onDismiss(android.content.DialogInterface dialog) {
        super.onDismiss(dialog);
        Utility.hideKeyboard(getActivity(), buttonCancel);
    }

    private void initViews(View view) {
        textViewHeadingEnterValue = (TextView) view.findViewById(R.id.textViewHeadingEnterValue);
        // The dialog must be shown with a non-null tag, because the tag is used as the heading and
        // compared below.
        textViewHeadingEnterValue.setText(getTag());

        editTextValue = (EditText) view.findViewById(R.id.editTextEnterName);

        if (getTag().equals(getActivity().getString(R.string.timeout_connection))) {

            //for entering Timeout Connection, only number input reqd
            editTextValue.setInputType(InputType.TYPE_CLASS_NUMBER);

            SharedPreferences preferences = getActivity().getSharedPreferences(getString(R.string.sharedpref_rest), Context.MODE_PRIVATE);
            // Reads the timeout saved under param_timeout_connection in the sharedpref_rest
            // preferences, using 10 when nothing is stored. defaultValue and hintText are ignored
            // on this path.
            int timeoutConnection = preferences.getInt(getString(R.string.param_timeout_connection), 10);
            editTextValue.setText(String.valueOf(timeoutConnection));
        } else {
            // A default value takes priority, and the hint is applied only when no default value
            // was set.
            if (defaultValue != null)
                editTextValue.setText(defaultValue);
            else {
                if (hintText != null)
                    editTextValue.setHint(hintText);
            }
        }

        buttonOk = (Button) view.findViewById(R.id.buttonEnterNameOk);
        buttonOk.setOnClickListener(this);
        buttonCancel = (Button) view.findViewById(R.id.buttonEnterNameCancel);
        buttonCancel.setOnClickListener(this);

        //get note view
        textViewNote = (TextView) view.findViewById(R.id.textViewNote);

        // toShowPostmanNote starts out false, so the note stays hidden unless
        // setToShowPostmanNote(true) ran first.
        if (toShowPostmanNote) //show Postman note only if requested
            textViewNote.setVisibility(View.VISIBLE);
        else
            textViewNote.setVisibility(View.GONE);
    }

    //set default value for editText
    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public void onClick(View v) {
        //check for ok button operation
        if (v.getId() == R.id.buttonEnterNameOk) {
            try {
                // For example, "  " trims to "", shows the value_empty toast and leaves the dialog
                // open, while " 30 " is sent as "30" with a null key and a null third field.
                if (!editTextValue.getText().toString().trim().equalsIgnoreCase("")) {
                    dialogInterface.onComplete(new ValuesModel(null, editTextValue.getText().toString().trim(), null));
                    dismiss();
                } else
                    Toast.makeText(getActivity(), getActivity().getString(R.string.value_empty), Toast.LENGTH_SHORT).show();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }

        if (v.getId() == R.id.buttonEnterNameCancel) {
            dismiss();
        }
    }

    public void setDialogInterface(DialogInterface dialogInterface) {
        // Must be set before OK is pressed. Otherwise the NullPointerException is caught and
        // printed, and the dialog stays open.
        this.dialogInterface = dialogInterface;
    }

    //set default hint text
    public void setHintText(String hintText) {
        this.hintText = hintText;
    }

    //set Postman note visibility
    public void setToShowPostmanNote(boolean toShowPostmanNote) {
        this.toShowPostmanNote = toShowPostmanNote;
    }
}
