/*
 * Collects one request header in a dialog and returns it as a ValuesModel through the
 * DialogInterface callback. The spinner is filled from Constant.HeaderType, and each selection
 * relabels the fields and shows the key row only for the "Authorization (Basic)" and "Custom"
 * types. When arguments carry a ValuesModel, the dialog opens with that entry's type selected and
 * its fields filled. On OK the key is the typed key if the key field is visible, and the header
 * type's own label if it is not.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.sn.restandroid.R;
import com.sn.restandroid.models.ValuesModel;
import com.sn.restandroid.utils.Constant;
import com.sn.restandroid.utils.DialogInterface;
import com.sn.restandroid.utils.Utility;

import java.util.Arrays;

public class AddHeaderDialog extends DialogFragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    //views
    private Spinner spinnerHeaderType;
    private TableRow tableRowHeaderKey;
    private TextView textViewHeaderKey, textViewHeaderValue;
    private Button buttonOk, buttonCancel;
    private EditText editTextHeaderKey, editTextHeaderValue;

    //clicklistener
    private DialogInterface dialogInterface;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_popup_header, container);
        // The no-title feature has to be requested before the dialog's content is set, so it is
        // done here rather than in onStart.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        //set canceledontouchoutside false for dialog
        getDialog().setCanceledOnTouchOutside(false);

        //init views (also to show passed key value data to be edited in table)
        initViews(view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // This runs after super.onStart so it replaces the window's default size, making the
            // dialog full width but only as tall as its fields.
            int width = WindowManager.LayoutParams.MATCH_PARENT;
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    /**
     * The platform type is written out in full because the simple name DialogInterface refers to
     * the project's callback type imported above.
     */
    @Override
    public void onDismiss(android.content.DialogInterface dialog) {
        super.onDismiss(dialog);
        Utility.hideKeyboard(getActivity(), buttonCancel);
    }

    private void initViews(View view) {
        spinnerHeaderType = (Spinner) view.findViewById(R.id.spinnerHeaderType);
        // The listener is registered before the adapter and the edit-mode selection are set, so
        // both selections relabel the fields through onItemSelected.
        spinnerHeaderType.setOnItemSelectedListener(this);
        setupSpinner();

        tableRowHeaderKey = (TableRow) view.findViewById(R.id.tableRowHeaderKey);
        textViewHeaderKey = (TextView) view.findViewById(R.id.textViewHeaderKey);
        textViewHeaderValue = (TextView) view.findViewById(R.id.textViewHeaderValue);

        editTextHeaderKey = (EditText) view.findViewById(R.id.editTextHeaderKey);
        editTextHeaderValue = (EditText) view.findViewById(R.id.editTextHeaderValue);

        buttonOk = (Button) view.findViewById(R.id.buttonHeaderOk);
        buttonOk.setOnClickListener(this);
        buttonCancel = (Button) view.findViewById(R.id.buttonHeaderCancel);
        buttonCancel.setOnClickListener(this);

        if (getArguments() != null) {
            // If arguments exist, they must hold a ValuesModel under the param_editvalue key,
            // because its header type is read below without a null check.
            ValuesModel editValuesModel = getArguments().getParcelable(getActivity().getString(R.string.param_editvalue));

            //select respective header type
            spinnerHeaderType.setSelection(Arrays.asList(Constant.HeaderType).indexOf(editValuesModel.getHeaderType()));

            // For the third Constant.HeaderType entry, compared without regard to case, the fields
            // show the key and value returned by Utility.decodeRequest. Every other type is shown
            // as stored.
            if (editValuesModel.getHeaderType().equalsIgnoreCase(Constant.HeaderType[2])) {
                //show decoded values
                ValuesModel decodedValuesModel = Utility.decodeRequest(editValuesModel);
                editTextHeaderKey.setText(decodedValuesModel.getKey());
                editTextHeaderValue.setText(decodedValuesModel.getValue());
            } else { //otherwise set values as stored
                editTextHeaderKey.setText(editValuesModel.getKey());
                editTextHeaderValue.setText(editValuesModel.getValue());
            }
        }
    }

    private void setupSpinner() {
        // The adapter wraps the Constant.HeaderType array itself, so spinner positions equal array
        // indices, which onItemSelected and setSelection depend on.
        ArrayAdapter<String> spinnerListAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, Constant.HeaderType);
        spinnerHeaderType.setAdapter(spinnerListAdapter);
    }

    //spinner selections visibility
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        //initially hide key and show Value
        textViewHeaderKey.setText(getActivity().getString(R.string.key));
        textViewHeaderValue.setText(getActivity().getString(R.string.value));
        // Labels and the key row are reset on every selection so that no earlier type's labels
        // remain. For example, moving from Custom to any other type hides the key row again.
        tableRowHeaderKey.setVisibility(View.GONE);

        //if Auth selected
        if (position == Arrays.asList(Constant.HeaderType).indexOf("Authorization (Basic)")) {
            // If a label is missing from Constant.HeaderType, indexOf returns -1, no position
            // matches it, and that branch never runs.
            tableRowHeaderKey.setVisibility(View.VISIBLE);
            textViewHeaderKey.setText(getActivity().getString(R.string.username));
            textViewHeaderValue.setText(getActivity().getString(R.string.password));

            //if Custom selected
        } else if(position == Arrays.asList(Constant.HeaderType).indexOf("Custom")) {
            tableRowHeaderKey.setVisibility(View.VISIBLE);
            textViewHeaderKey.setText(getActivity().getString(R.string.header_name));
            textViewHeaderValue.setText(getActivity().getString(R.string.header_value));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        //not reqd
    }

    @Override
    public void onClick(View v) {
        //check for ok button operation
        if (v.getId() == R.id.buttonHeaderOk) {
            try {
                ValuesModel valuesModel = new ValuesModel();
                // isShown is true only when the field and all of its ancestors are visible, so a
                // GONE key row sends the click to the else branch.
                if (editTextHeaderKey.isShown()) { //if header key/username is editable
                    valuesModel.setKey(editTextHeaderKey.getText().toString().trim());
                    valuesModel.setValue(editTextHeaderValue.getText().toString().trim());
                    valuesModel.setHeaderType(spinnerHeaderType.getSelectedItem().toString());

                    dialogInterface.onComplete(valuesModel);
                    dismiss();
                } else {
                    // With the key row hidden, the selected type label serves as the key as well
                    // as the header type, so the two fields are equal.
                    valuesModel.setKey(spinnerHeaderType.getSelectedItem().toString());
                    valuesModel.setValue(editTextHeaderValue.getText().toString().trim());
                    valuesModel.setHeaderType(spinnerHeaderType.getSelectedItem().toString());

                    dialogInterface.onComplete(valuesModel);
                    dismiss();
                }
            } catch (NullPointerException npe) {
                // A missing callback ends up here. The trace is printed and the dialog stays open.
                npe.printStackTrace();
            }
        }

        if (v.getId() == R.id.buttonHeaderCancel) {
            dismiss();
        }
    }

    //for parent activity communication
    public void setDialogInterface(DialogInterface dialogInterface) {
        this.dialogInterface = dialogInterface;
    }
}
