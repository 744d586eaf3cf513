/*
 * Shows a full-screen dialog that embeds either the collections list or the request history as a
 * child fragment, chosen by the FRAGMENT_TO_SHOW argument. The title view is looked up in
 * onCreateView, and the child is set up later in onViewCreated, so the title exists when it is
 * set. The child is made clickable and given a close listener that dismisses this dialog, so
 * choosing an entry in the list closes it.
 */
package com.sn.restandroid.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sn.restandroid.R;
import com.sn.restandroid.fragment.CollectionsFragment;
import com.sn.restandroid.fragment.RequestsHistoryFragment;
import com.sn.restandroid.utils.OnDialogCloseListener;

public class LoadRequestsDialog extends DialogFragment {

    private View view;
    private TextView textViewLoadRequestsTitle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.layout_load_requests, container);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        //get title view
        textViewLoadRequestsTitle = (TextView) view.findViewById(R.id.textViewLoadRequestsTitle);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupFragment();
    }

    private void setupFragment() {
        Fragment fragment;
        // Arguments are required. A null bundle or a missing FRAGMENT_TO_SHOW value fails at the
        // equals call below.
        Bundle bundle = getArguments();
        // After a rotation the child fragment manager has already restored the list fragment; it
        // is set up again instead of a second one being added over it.
        Fragment restored = getChildFragmentManager().findFragmentById(R.id.containerLayoutLoadRequests);

        // Only the exact value FRAGMENT_COLLECTIONS selects collections, and any other value
        // selects history.
        if (bundle.getString("FRAGMENT_TO_SHOW").equals("FRAGMENT_COLLECTIONS")) {
            // Clickability and the close listener are applied to a restored fragment too, so its
            // listener dismisses this dialog instance. A restored fragment is cast to the type
            // that the argument names.
            fragment = restored != null ? restored : new CollectionsFragment();
            ((CollectionsFragment) fragment).setRequestClickable(true);
            ((CollectionsFragment) fragment).setDialogCloseListener(new OnDialogCloseListener() {
                @Override
                public void onDialogClose() {
                    LoadRequestsDialog.this.dismiss();
                }
            });

            textViewLoadRequestsTitle.setText("Collections");
        } else {
            fragment = restored != null ? restored : new RequestsHistoryFragment();
            ((RequestsHistoryFragment) fragment).setRequestClickable(true);
            ((RequestsHistoryFragment) fragment).setDialogCloseListener(new OnDialogCloseListener() {
                @Override
                public void onDialogClose() {
                    LoadRequestsDialog.this.dismiss();
                }
            });

            textViewLoadRequestsTitle.setText("History");
        }

        // A restored list fragment is already in place.
        if (restored != null) {
            // Returning here also skips setArguments, because a restored fragment keeps the
            // arguments it was first given.
            return;
        }

        // The child receives this dialog's own arguments, so it sees the same keys,
        // FRAGMENT_TO_SHOW among them.
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.containerLayoutLoadRequests, fragment, null);

        transaction.commit();

    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = WindowManager.LayoutParams.MATCH_PARENT;
            // Both dimensions are MATCH_PARENT, so the list fills the screen instead of wrapping
            // its height.
            int height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }
}
