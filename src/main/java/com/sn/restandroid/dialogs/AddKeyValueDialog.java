/*
 * Adds or edits one body key/value pair and returns it through the DialogInterface callback.
 * Arguments, when present, prefill both fields from a ValuesModel. OK trims both fields, sends a
 * new ValuesModel and dismisses, and Cancel only dismisses.
 */
package com.sn.restandroid.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.sn.restandroid.R;
import com.sn.restandroid.models.ValuesModel;
import com.sn.restandroid.utils.DialogInterface;
import com.sn.restandroid.utils.Utility;

public class AddKeyValueDialog extends DialogFragment implements View.OnClickListener {

    //popup views
    private EditText editTextBodyKey, editTextBodyValue;
    private Button buttonOk, buttonCancel;

    //ok dialog listener
    private DialogInterface dialogInterface;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_popup_body, container);
        // The no-title feature must be requested before the dialog's content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        //set canceledontouchoutside false for dialog
        getDialog().setCanceledOnTouchOutside(false);

        //initialise views
        initViews(view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = WindowManager.LayoutParams.MATCH_PARENT;
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Full width, with the height wrapped to the two fields.
            dialog.getWindow().setLayout(width, height);
        }
    }

    /**
     * The full platform name is needed because DialogInterface refers to the project's callback
     * type here.
     */
    @Override
    public void onDismiss(android.content.DialogInterface dialog) {
        super.onDismiss(dialog);
        Utility.hideKeyboard(getActivity(), buttonCancel);
    }

    private void initViews(View view) {
        editTextBodyKey = (EditText) view.findViewById(R.id.editTextBodyKey);
        editTextBodyValue = (EditText) view.findViewById(R.id.editTextBodyValue);

        buttonOk = (Button) view.findViewById(R.id.buttonBodyOk);
        buttonOk.setOnClickListener(this);
        buttonCancel = (Button) view.findViewById(R.id.buttonBodyCancel);
        buttonCancel.setOnClickListener(this);

        //set values as Arguments if edit data is passed
        if (getArguments() != null) {
            // Whenever arguments are set, they must contain a ValuesModel under param_editvalue,
            // since its fields are read without a null check.
            ValuesModel editValuesModel = getArguments().getParcelable(getActivity().getString(R.string.param_editvalue));
            editTextBodyKey.setText(editValuesModel.getKey());
            editTextBodyValue.setText(editValuesModel.getValue());
        }
    }

    @Override
    public void onClick(View v) {
        //check for ok button operation
        if (v.getId() == R.id.buttonBodyOk) {
            // Key and value are trimmed but not validated, so an empty pair reaches the callback,
            // and the model's third field is passed as null. If no callback was set, the
            // NullPointerException is caught and printed, and the dialog stays open.
            try {
                //trigger dialog interface
                dialogInterface.onComplete(new ValuesModel(editTextBodyKey.getText().toString().trim(), editTextBodyValue.getText().toString().trim(), null));
                dismiss();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }

        //dismiss on Cancel button press
        if (v.getId() == R.id.buttonBodyCancel) {
            dismiss();
        }
    }

    //for callback to Parent Activity
    public void setDialogInterface(DialogInterface dialogInterface) {
        // Must be set before OK is pressed.
        this.dialogInterface = dialogInterface;
    }
}
