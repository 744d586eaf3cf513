/*
 * Lets the user name a request and save it either to an existing collection chosen in a spinner or
 * to a new collection typed by name, reporting the choice through OnCollectionSaveListener.
 * Collections come from CollectionsDao in onCreateView, filtered by request type when one was set.
 * When there are none, the spinner and its label are hidden and only creation is offered. The
 * heading, the defaults, the request type and the listener come from setters that must run before
 * the view is created, because initViews and setupCollectionsSpinner read them once.
 */
package com.sn.restandroid.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sn.restandroid.R;
import com.sn.restandroid.database.CollectionsDao;
import com.sn.restandroid.models.collection.Collection;
import com.sn.restandroid.utils.OnCollectionSaveListener;
import com.sn.restandroid.utils.Utility;

import java.util.ArrayList;

public class SaveRequestDialog extends DialogFragment implements View.OnClickListener {

    public static final String TAG = SaveRequestDialog.class.getName();


    //views
    private TextView textViewHeadingSaveRequest, textViewSaveToCollection, textViewCreateNew;
    private EditText editTextRequestName, editTextCollectionName;
    private Spinner spinnerCollections;
    private Button buttonOk, buttonCancel;

    //data
    private ArrayList<Collection> collections;
    private String heading;
    private String defaultRequestName;
    private String defaultCollectionName;
    private String requestType;

    private OnCollectionSaveListener collectionSaveListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_save_request, container);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        //set canceledontouchoutside false for dialog
        getDialog().setCanceledOnTouchOutside(false);

        //init views
        initViews(view);

        //setup create collections listener
        setupCollectionsSpinner();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = WindowManager.LayoutParams.MATCH_PARENT;
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    /**
     * The platform DialogInterface is used by its simple name because this file does not import
     * the project's callback type of that name.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Utility.hideKeyboard(getActivity(), buttonCancel);
    }

    private void initViews(View view) {
        textViewHeadingSaveRequest = (TextView) view.findViewById(R.id.textViewHeadingSaveRequest);
        // A null heading leaves the heading text empty.
        textViewHeadingSaveRequest.setText(heading);

        editTextRequestName = (EditText) view.findViewById(R.id.editTextRequestName);

        //set default values
        if (defaultRequestName != null) {
            editTextRequestName.setText(defaultRequestName);
        }

        editTextCollectionName = (EditText) view.findViewById(R.id.editTextCollectionName);
        spinnerCollections = (Spinner) view.findViewById(R.id.spinnerCollections);
        textViewSaveToCollection = (TextView) view.findViewById(R.id.textViewSaveToCollection);
        textViewCreateNew = (TextView) view.findViewById(R.id.textViewCreateNew);

        buttonOk = (Button) view.findViewById(R.id.buttonEnterNameOk);
        buttonOk.setOnClickListener(this);
        buttonCancel = (Button) view.findViewById(R.id.buttonEnterNameCancel);
        buttonCancel.setOnClickListener(this);
    }

    private void setupCollectionsSpinner() {
        //get all available collections
        if(requestType != null) {
            // A set request type limits the list to collections of that type; otherwise every
            // collection is loaded.
            collections = CollectionsDao.getAllCollectionsByRequestType(requestType);
        } else {
            collections = CollectionsDao.getAllCollections();
        }

        // This check decides both whether the spinner is shown and whether the TextWatcher is
        // attached. With no collections, the watcher is never added.
        if (collections.size() > 0) {
            //set collections to Spinner
            ArrayAdapter<Collection> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, collections);
            spinnerCollections.setAdapter(adapter);

            //set collection name if passed
            if (defaultCollectionName != null) {
                // An unknown name selects index 0, the first collection.
                spinnerCollections.setSelection(getIndexOfSelectedCollection(defaultCollectionName));
            }

            //disable spinner while a new collection name is entered
            editTextCollectionName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // For example, typing "A" disables the spinner and deleting back to "" enables
                    // it again. Whitespace-only text counts as non-empty.
                    String enteredText = editable.toString();
                    if (enteredText.isEmpty())
                        spinnerCollections.setEnabled(true);
                    else
                        spinnerCollections.setEnabled(false);
                }
            });
        } else {
            //no collections found, allow creating a new collection only
            hideCollectionList();
        }
    }

    private void hideCollectionList() {
        textViewSaveToCollection.setVisibility(View.GONE);
        spinnerCollections.setVisibility(View.GONE);
        // Only the label changes, and editTextCollectionName stays visible so a name can still be
        // typed.
        textViewCreateNew.setText("Create New Collection");
    }

    @Override
    public void onClick(View v) {
        //check for ok button operation
        if (v.getId() == R.id.buttonEnterNameOk) {
            try {
                // The request name is not trimmed. Only an exactly empty string becomes null, so "
                // " is passed through as it is.
                String requestName = editTextRequestName.getText().toString();

                //set request name to null if it is empty
                if (requestName.isEmpty())
                    requestName = null;

                //check for create new collection
                if (String.valueOf(editTextCollectionName.getText()).isEmpty()) {
                    //spinner is hidden when no collections exist
                    if(spinnerCollections.getVisibility() == View.VISIBLE) {
                        //get collection selected
                        Collection collection = (Collection) spinnerCollections.getSelectedItem();

                        //callback
                        collectionSaveListener.onCollectionUpdate(requestName, collection.getCollectionId());
                        // The id of the spinner's current collection was reported together with
                        // the request name, which may be null.
                        dismiss();
                    } else {
                        // Reached only when no collections exist and no name was typed, so the
                        // dialog stays open.
                        Toast.makeText(getActivity(), "Enter Collection Name", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A typed name always wins over the spinner, even while the spinner is
                    // visible, and it is passed untrimmed to onCollectionCreate.
                    String collectionName = editTextCollectionName.getText().toString();

                    //callback
                    collectionSaveListener.onCollectionCreate(requestName, collectionName);
                    dismiss();
                }
            } catch (NullPointerException npe) {
                // A missing listener or a missing spinner item ends up here, showing a toast and
                // leaving the dialog open.
                Toast.makeText(getActivity(), "Unknown Error : Save Request", Toast.LENGTH_SHORT).show();
                npe.printStackTrace();
            }
        }

        if (v.getId() == R.id.buttonEnterNameCancel) {
            dismiss();
        }
    }

    //set collection save callback
    public void setCollectionSaveListener(OnCollectionSaveListener collectionSaveListener) {
        this.collectionSaveListener = collectionSaveListener;
    }

    //set default Request name to show when dialog opens
    public void setDefaultRequestName(String defaultRequestName) {
        this.defaultRequestName = defaultRequestName;
    }

    //set default Collection name to show when dialog opens
    public void setDefaultCollectionName(String defaultCollectionName) {
        this.defaultCollectionName = defaultCollectionName;
    }

    //set heading for Save Request Dialog
    public void setHeading(String heading) {
        this.heading = heading;
    }

    //set request type to limit which collections should be shown
    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    /**
     * Returns the index of the first collection whose name equals collectionName exactly. For
     * [Users, Orders], "Orders" gives 1, while "orders" or an unknown name gives 0.
     */
    private int getIndexOfSelectedCollection(String collectionName) {
        for (int i = 0; i < collections.size(); i++) {
            if (collections.get(i).getName().equals(collectionName))
                return i;
        }

        // The fallback 0 makes an unmatched default name select the first collection.
        return 0;
    }
}
