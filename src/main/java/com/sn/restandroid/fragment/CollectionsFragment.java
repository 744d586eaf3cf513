/*
 * Lists saved request collections in an expandable list and lets the user rename or delete a
 * collection, edit or delete a request inside one, or pick a request to load. Every change goes
 * through CollectionsDao, after which setupCollectionsToViews reloads the collections field and
 * the touched group is collapsed. The click handlers look up collections and requests by position
 * in that field. When the fragment has arguments, only one request type is listed and the extra
 * options are hidden. A picked request is posted on the default EventBus as a LoadRequestEvent,
 * and then the close listener is called.
 */
package com.sn.restandroid.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sn.restandroid.R;
import com.sn.restandroid.adapter.CollectionsAdapter;
import com.sn.restandroid.database.CollectionsDao;
import com.sn.restandroid.database.RealmUtils;
import com.sn.restandroid.dialogs.EnterDialog;
import com.sn.restandroid.dialogs.SaveRequestDialog;
import com.sn.restandroid.models.ValuesModel;
import com.sn.restandroid.models.collection.Collection;
import com.sn.restandroid.models.request.RealmRequest;
import com.sn.restandroid.models.request.Request;
import com.sn.restandroid.utils.DialogInterface;
import com.sn.restandroid.utils.LoadRequestEvent;
import com.sn.restandroid.utils.OnCollectionClickedListener;
import com.sn.restandroid.utils.OnCollectionRequestClickedListener;
import com.sn.restandroid.utils.OnCollectionSaveListener;
import com.sn.restandroid.utils.OnDialogCloseListener;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class CollectionsFragment extends Fragment {

    private static final String TAG = CollectionsFragment.class.getName();
    private ExpandableListView expandableListView;
    private LinearLayout layoutNoCollections;
    private ProgressBar progressBar;
    private CollectionsAdapter adapter;
    private ArrayList<Collection> collections;
    private String requestType;
    private boolean isRequestClickable;
    private OnDialogCloseListener dialogCloseListener;
    private View view;

    public CollectionsFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps fields such as requestType, isRequestClickable and
        // dialogCloseListener across configuration changes, while the views are inflated again in
        // onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root is stored in the view field because setupViews finds its children through this
        // field, not through a parameter.
        view = inflater.inflate(R.layout.fragment_collections, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setupViews must run first: it creates the adapter and finds the views that
        // setupCollectionsToViews reads, so reversing the calls would leave those fields null.
        setupViews();
        setupCollectionsToViews();
    }

    private void setupViews() {

        expandableListView = view.findViewById(R.id.expandableListCollections);
        layoutNoCollections = view.findViewById(R.id.layoutNoCollections);
        progressBar = view.findViewById(R.id.progress_bar);

        // The adapter starts empty; setupCollectionsToViews supplies the loaded list through
        // setCollections.
        adapter = new CollectionsAdapter(getActivity(), new ArrayList<Collection>());
        expandableListView.setAdapter(adapter);

        adapter.setCollectionClickedListener(new OnCollectionClickedListener() {
            @Override
            public void onRenameClicked(int position) {
                showRenameCollectionDialog(position);
            }

            @Override
            public void onDeleteClicked(int position) {
                // The position indexes the collections field as it was filled by the most recent
                // setupCollectionsToViews call.
                Collection collection = collections.get(position);
                boolean status = CollectionsDao.deleteCollection(collection.getCollectionId());

                if (!status) {
                    Toast.makeText(getActivity(), "ERROR Deleting Collection\nTry Again", Toast.LENGTH_SHORT).show();
                } else {
                    setupCollectionsToViews();
                }

                // The group at the same position is collapsed whether or not the delete succeeded.
                collapseCollectionItem(position);
            }
        });

        adapter.setCollectionRequestClickedListener(new OnCollectionRequestClickedListener() {
            @Override
            public void onEditClicked(int collectionPosition, int requestPosition) {
                showEditDialog(collectionPosition, requestPosition);
            }

            @Override
            public void onDeleteClicked(int collectionPosition, int requestPosition) {
                Collection collection = collections.get(collectionPosition);
                RealmRequest r =  collection.getRequests().get(requestPosition);
                // The ids come from the cached objects, so the list is reloaded afterwards to drop
                // the removed request from the view.
                CollectionsDao.deleteRequestFromCollection(collection.getCollectionId(), r.getRequestId());
                setupCollectionsToViews();
                collapseCollectionItem(collectionPosition);
            }

            @Override
            public void onRequestClicked(int collectionPosition, int requestPosition) {
                // Clicks do nothing unless setRequestClickable(true) was called, and in that case
                // setDialogCloseListener must also have been called, since onDialogClose is
                // invoked without a null check.
                if (isRequestClickable) {
                    RealmRequest realmRequest = collections.get(collectionPosition).getRequests().get(requestPosition);
                    // The stored request is converted to a plain Request before posting.
                    // requestType is only set when arguments were present and is null otherwise.
                    Request request = RealmUtils.getRequestFromRealmRequest(realmRequest);
                    LoadRequestEvent requestEvent = new LoadRequestEvent();
                    requestEvent.setRequest(request);
                    requestEvent.setRequestType(requestType);
                    EventBus.getDefault().post(requestEvent);
                    dialogCloseListener.onDialogClose();
                }
            }
        });
    }

    private void showEditDialog(final int collectionPosition, final int requestPosition) {

        final Collection collection = collections.get(collectionPosition);
        final RealmRequest realmRequest = collection.getRequests().get(requestPosition);

        // The dialog is prefilled with the current request name and collection name so the user
        // edits existing values.
        SaveRequestDialog saveRequestDialog = new SaveRequestDialog();
        saveRequestDialog.setDefaultRequestName(realmRequest.getName());
        saveRequestDialog.setDefaultCollectionName(collection.getName());
        saveRequestDialog.setHeading("Edit Request");
        saveRequestDialog.setCollectionSaveListener(new OnCollectionSaveListener() {
            @Override
            public void onCollectionCreate(String requestName, String collectionName) {

                // Move the renamed request into a newly created collection
                Realm realm = Realm.getDefaultInstance();
                // Renaming the request happens inside a transaction on the default Realm. The new
                // collection copies the old collection's request type and holds only this request.
                realm.beginTransaction();

                Collection newCollection = new Collection();
                newCollection.setName(collectionName);
                newCollection.setRequestType(collection.getRequestType());
                RealmList<RealmRequest> list = new RealmList<>();
                // A null name falls back to the request's URL.
                realmRequest.setName(requestName == null ? realmRequest.getUrl() : requestName);
                list.add(realmRequest);
                newCollection.setRequests(list);

                realm.commitTransaction();
                realm.close();

                // The store calls run only after the transaction is committed and the instance
                // closed. For example, editing request 7 of collection 2 into a new collection
                // first creates that collection holding the request, then deletes request 7 from
                // collection 2.
                CollectionsDao.createCollection(newCollection);
                CollectionsDao.deleteRequestFromCollection(collection.getCollectionId(), realmRequest.getRequestId());
                setupCollectionsToViews();
                collapseCollectionItem(collectionPosition);
            }

            @Override
            public void onCollectionUpdate(String requestName, int collectionId) {
                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                // As in onCollectionCreate, a null name falls back to the request's URL.
                realmRequest.setName(requestName == null ? realmRequest.getUrl() : requestName);
                RealmList<RealmRequest> list = new RealmList<>();
                list.add(realmRequest);
                realm.commitTransaction();
                realm.close();

                // The single-element list is passed to updateCollectionRequests for the chosen
                // collectionId, and then the request is removed from the collection it was edited
                // from.
                CollectionsDao.updateCollectionRequests(collectionId, list);
                CollectionsDao.deleteRequestFromCollection(collection.getCollectionId(), realmRequest.getRequestId());
                setupCollectionsToViews();
                collapseCollectionItem(collectionPosition);
            }
        });
        // Showing the dialog through the child fragment manager ties it to this fragment; TAG
        // serves as its fragment tag.
        saveRequestDialog.show(getChildFragmentManager(), TAG);
    }

    private void showRenameCollectionDialog(final int collectionPosition) {

        EnterDialog enterDialog = new EnterDialog();
        // The rename result decides the outcome: a failed rename shows an error toast, and a
        // successful one reloads the list. onLoadRequest does nothing here.
        enterDialog.setDialogInterface(new DialogInterface() {
            @Override
            public void onComplete(ValuesModel model) {
                String name = model.getValue();

                // The entered name is passed unchanged, and the collection is found by position at
                // the moment the dialog completes.
                boolean status = CollectionsDao.renameCollection(collections.get(collectionPosition).getCollectionId(), name);
                if (!status) {
                    Toast.makeText(getActivity(), "ERROR Renaming Collection\nTry Again", Toast.LENGTH_SHORT).show();
                } else {
                    setupCollectionsToViews();
                }
                collapseCollectionItem(collectionPosition);
            }

            @Override
            public void onLoadRequest(Request request) {
            }
        });
        // The dialog opens prefilled with the collection's current name.
        enterDialog.setDefaultValue(collections.get(collectionPosition).getName());
        enterDialog.show(getChildFragmentManager(),"Collection Name");
    }

    private void collapseCollectionItem(int position) {
        // collapseGroup takes a group position, which matches the collection position used by the
        // handlers.
        expandableListView.collapseGroup(position);
    }

    public void setupCollectionsToViews() {
        // Loading runs synchronously on the calling thread, so the progress bar is shown and
        // hidden within this one call.
        progressBar.setVisibility(View.VISIBLE);
        // With arguments only collections of the given request type are shown, without extra options
        if (getArguments() != null) {
            // The request type is read from the arguments under the key "REQUESTS_TO_SHOW" each
            // time, and onRequestClicked later attaches it to the posted event.
            requestType = getArguments().getString("REQUESTS_TO_SHOW");
            collections = CollectionsDao.getAllCollectionsByRequestType(requestType);
            adapter.setToShowExtraOptions(false);
        } else {
            collections = CollectionsDao.getAllCollections();
            adapter.setToShowExtraOptions(true);
        }

        // The adapter receives the list only when it is non-empty. With zero collections the list
        // view is hidden and layoutNoCollections is shown, and the adapter keeps whatever it held
        // before.
        if (collections.size() > 0) {
            adapter.setCollections(collections);
            expandableListView.setVisibility(View.VISIBLE);
            layoutNoCollections.setVisibility(View.GONE);

        } else {
            expandableListView.setVisibility(View.GONE);
            layoutNoCollections.setVisibility(View.VISIBLE);
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * While this stays false, the default, tapping a request posts nothing.
     */
    public void setRequestClickable(boolean requestClickable) {
        isRequestClickable = requestClickable;
    }

    /**
     * This listener is called right after a clicked request is posted, so the host can close the
     * dialog holding this fragment.
     */
    public void setDialogCloseListener(OnDialogCloseListener dialogCloseListener) {
        this.dialogCloseListener = dialogCloseListener;
    }
}
