/*
 * Shows saved request history in a list, in one of two modes picked by the fragment arguments: all
 * history with extra item options and a delete-all control, or only entries of the type named by
 * "REQUESTS_TO_SHOW". onViewCreated wires the views and adapter listeners in setupViews, then
 * setHistoryToViews loads entries from HistoryDao and switches between the list and the
 * empty-state layout. Deleting a row updates the store, the adapter and the local list together.
 * When clicks are enabled, tapping a row posts a LoadRequestEvent on EventBus and then calls the
 * dialog close listener, so callers set both through the public setters.
 */
package com.sn.restandroid.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.sn.restandroid.R;
import com.sn.restandroid.adapter.HistoryAdapter;
import com.sn.restandroid.database.HistoryDao;
import com.sn.restandroid.database.RealmUtils;
import com.sn.restandroid.models.history.History;
import com.sn.restandroid.models.request.Request;
import com.sn.restandroid.utils.LoadRequestEvent;
import com.sn.restandroid.utils.OnDialogCloseListener;
import com.sn.restandroid.utils.OnHistoryItemDeletedListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class RequestsHistoryFragment extends Fragment {

    /**
     * Root view saved by onCreateView; setupViews finds every child view through it, so
     * onCreateView must run first.
     */
    private View view;

    private HistoryAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Rows in the same order as the adapter's positions, so one position indexes both;
     * setHistoryToViews replaces the whole list.
     */
    private ArrayList<History> historyItems;
    /**
     * False by default, so row taps do nothing until setRequestClickable(true) is called.
     */
    private boolean isRequestClickable;
    private LinearLayout layoutNoHistory;
    private LinearLayout layoutDeleteHistory;
    /**
     * Must be set whenever clicks are enabled, because it is called after every posted load event.
     */
    private OnDialogCloseListener dialogCloseListener;
    private ProgressBar progressBar;
    /**
     * Set only in filtered mode; otherwise it stays null and is posted as null with the event.
     */
    private String requestType;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_requests_history, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupViews must come first because setHistoryToViews uses the adapter and layouts it
        // assigns.
        setupViews();
        setHistoryToViews();
    }

    private void setupViews() {
        recyclerView = view.findViewById(R.id.recyclerViewRequestsHistory);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        layoutNoHistory = view.findViewById(R.id.layoutNoHistory);
        progressBar = view.findViewById(R.id.progress_bar);
        adapter = new HistoryAdapter(getActivity(), new ArrayList<>());
        recyclerView.setAdapter(adapter);
        adapter.setHistoryItemDeletedListener(new OnHistoryItemDeletedListener() {
            @Override
            public void onDeleteClicked(int position) {
                // The request id is read before the row is removed; adapter and list then drop the
                // same position, so deleting position 1 of 3 leaves both with 2 aligned rows.
                HistoryDao.deleteHistoryItem(historyItems.get(position).getRequestId());
                adapter.removeItem(position);
                historyItems.remove(position);
                // Reloading after the last delete switches the screen to the empty-state layout.
                if (historyItems.size() == 0) setHistoryToViews();
            }

            @Override
            public void onHistoryItemClicked(int position) {
                if (isRequestClickable) {
                    // The history entry becomes a Request that subscribers receive together with
                    // the current requestType.
                    Request request = RealmUtils.getRequestFromHistoryItem(historyItems.get(position));
                    LoadRequestEvent event = new LoadRequestEvent();
                    event.setRequest(request);
                    event.setRequestType(requestType);
                    EventBus.getDefault().post(event);
                    dialogCloseListener.onDialogClose();
                }
            }
        });

        layoutDeleteHistory = view.findViewById(R.id.layoutDeleteHistory);
        layoutDeleteHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears every stored entry, then reloads, which with nothing left shows the empty
                // state.
                HistoryDao.clearHistory();
                setHistoryToViews();
            }
        });
    }

    private void setHistoryToViews() {

        progressBar.setVisibility(View.VISIBLE);

        // Filtered mode hides the adapter's extra options; unfiltered mode shows them and also
        // controls the delete-all layout.
        if (getArguments() != null) {
            requestType = getArguments().getString("REQUESTS_TO_SHOW");
            historyItems = HistoryDao.getAllHistoryByRequestType(requestType);
            adapter.setToShowExtraOptions(false);
        } else {
            historyItems = HistoryDao.getAllHistory();
            adapter.setToShowExtraOptions(true);
        }

        // With no rows the adapter keeps whatever items it held before, but the list is hidden.
        if (historyItems.size() > 0) {
            adapter.setHistoryItems(historyItems);
            recyclerView.setVisibility(View.VISIBLE);
            // The delete-all layout is toggled only in unfiltered mode; in filtered mode it keeps
            // its layout visibility.
            if (getArguments() == null) {
                layoutDeleteHistory.setVisibility(View.VISIBLE);
            }
            layoutNoHistory.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            if (getArguments() == null) {
                layoutDeleteHistory.setVisibility(View.GONE);
            }
            layoutNoHistory.setVisibility(View.VISIBLE);
        }
        progressBar.setVisibility(View.GONE);
    }

    public void setRequestClickable(boolean isRequestClickable) {
        this.isRequestClickable = isRequestClickable;
    }

    public void setDialogCloseListener(OnDialogCloseListener listener) {
        this.dialogCloseListener = listener;
    }

}
