/*
 * Shows one pager section as a list of code groups, with an empty-state label and a file
 * permission button. The section number from the arguments picks the group through app().getPage.
 * onCreateView binds an adapter for that group, and OnSelectFragment rebinds only when the group
 * for that number has changed. While resumed, the fragment takes favourite and note events from
 * the bus to refresh the list and empty state. The adapter calls back through
 * onChangeFavoriteState, onChangeNote, onEmptyList and onStartChange to show snackbars, update the
 * empty label or start editing a note, and changed note groups are saved on pause.
 */
package com.fendalia.allcodexk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.fendalia.allcodexk.R;
import com.fendalia.allcodexk.TDensityParam;
import com.fendalia.allcodexk.adapters.BitmapAndTextAdapter;
import com.fendalia.allcodexk.common.bus.BusProvider;
import com.fendalia.allcodexk.common.bus.updaters.FavoriteBusUpdater;
import com.fendalia.allcodexk.common.bus.updaters.NoteUpdater;
import com.fendalia.allcodexk.common.bus.updaters.SelectNoteUpdater;
import com.fendalia.allcodexk.structure.TInfoGroupCode;
import com.fendalia.allcodexk.ui.activities.AllActivity;
import com.fendalia.allcodexk.ui.views.TextViewWithImage;
import com.fendalia.allcodexk.utils.helpers.PopupHelper;
import com.squareup.otto.Subscribe;

public	class DummySectionFragment extends TFragment implements
                AdapterView.OnItemSelectedListener,
                AdapterView.OnItemClickListener,
                BitmapAndTextAdapter.OnListChangeListener {

        private BitmapAndTextAdapter itemsAdapter;

        /**
         * Group currently bound to the list. It starts as TInfoGroupCode.NONE and may become null
         * when the application has no page for mNum.
         */
        public TInfoGroupCode infoGroup = TInfoGroupCode.NONE;

        private TextViewWithImage emptyLabel;
        private Button permissionBtn;

        /**
         * Section number from the "section_number" argument; it is the index passed to
         * app().getPage.
         */
        int mNum;

        @Override
        public void	onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                Bundle args = getArguments();
                // Missing arguments fall back to section 0.
                mNum = args != null ? args.getInt("section_number") : 0;
                setHasOptionsMenu(true);
        }

        @Override
                public void onActivityCreated (Bundle savedInstanceState){
                super.onActivityCreated(savedInstanceState);
        }

        /**
         * Cleared in onDestroyView; callbacks that need the view return early while it is null.
         */
        public View rootView = null;

        @Override
                public void onDestroyView (){
                rootView = null;
                super.onDestroyView();
        }

        @Override
                public void OnSelectFragment () {
                if (getActivity() == null || app() == null) {
                        return;
                }
                // The comparison is by reference: if the application still returns the same group
                // object, nothing is rebound. A new group is stored even when the view is gone.
                if(infoGroup != app().getPage(mNum)) {
                        infoGroup = app().getPage(mNum);
                } else  {
                    return;
                }
                if(infoGroup == null) {
                        return;
                }

        ListView list;
                if(rootView == null) return;
                list = (ListView) rootView
                        .findViewById(R.id.listCharacters);
                if(list != null) {
                        // A fresh adapter is built for the new group rather than updating the old
                        // one. The menu is invalidated because its items depend on the group.
                        itemsAdapter = new BitmapAndTextAdapter(act(), R.layout.bitmapandtext_item,
                                infoGroup,
                                app().densityParam);
                        itemsAdapter.setListener(this);
                        list.setAdapter(itemsAdapter);
                        list.setOnItemClickListener(this);
                }
                act().invalidateOptionsMenu();
                updateEmpty();
        }

        /** {@inheritDoc} */
        @Override
                public View onCreateView (final LayoutInflater inflater,
        final ViewGroup container,
        final Bundle savedInstanceState) {/*
                 * The last two arguments ensure LayoutParams are inflated
                 * properly.
                 */
                        Bundle args = getArguments();
                mNum = args.getInt("section_number");
                rootView = inflater.inflate(R.layout.fragment_main_dummy, container,
                false);

                emptyLabel = (TextViewWithImage) rootView.findViewById(R.id.empty);
                permissionBtn = (Button) rootView.findViewById(R.id.permissionBtn);

        ListView list = (ListView) rootView
                .findViewById(R.id.listCharacters);


        // With no group for this section, the view is returned without an adapter. The list stays
        // unbound, the empty state is not updated and the permission button gets no listener.
        infoGroup = app().getPage(mNum) ;
        if(infoGroup == null) {
                return rootView;
        }


        itemsAdapter = new BitmapAndTextAdapter(act(), R.layout.bitmapandtext_item, infoGroup ,
                app().densityParam);
        itemsAdapter.setListener(this);
        if(list != null) {
                list.setAdapter(itemsAdapter);
                list.setOnItemClickListener(this);
        }

        noteUpdate(null);
        selectNoteUpdate(null);

        permissionBtn.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                        showPermissionDialog();
                }
        });

        return rootView;
        }

        @Override
                public void onItemSelected (AdapterView < ?>parent, View view,int position, long id){

        }

        @Override
                public void onNothingSelected (AdapterView < ?>parent){

        }

        @Override
                public void onResume (){
                super.onResume();
                BusProvider.register(this);
                // Refreshes on every resume, because favourite events posted while paused were not
                // delivered to this unregistered fragment.
                favoriteUpdate(BusProvider.favoriteUpdater);
        }

        @Override
                public void onPause (){
                super.onPause();
                BusProvider.unregister(this);
                // Only note groups with unsaved changes are written back; changes to other kinds
                // of group are not saved here.
                if(infoGroup != null && infoGroup.isChange) {
                        if (infoGroup.isNote()) {
                                infoGroup.saveJsonInfo(app().densityParam);
                        }
                }
        }

        @Override
                public void onItemClick (AdapterView < ?>parent, View view,int position, long id){

        TInfoGroupCode selectInfo = (TInfoGroupCode) parent
                .getItemAtPosition(position);
                // The clicked item opens with the bound group as its parent.
                act().showInfo(infoGroup, selectInfo);
        }

        @Subscribe
        public void favoriteUpdate (FavoriteBusUpdater event){
                if (event == null) return;
                if (itemsAdapter != null) {
                        itemsAdapter.notifyDataSetChanged();
                        updateEmpty();
                }
        }

        @Subscribe
        public void noteUpdate (NoteUpdater event){
                if (event == null) return;
                if (itemsAdapter != null) {
                        itemsAdapter.notifyDataSetChanged();
                        updateEmpty();
                }
        }

        @Subscribe
        public void selectNoteUpdate (SelectNoteUpdater event){
             // A change of the default note affects only the empty-state text, so the list itself
             // is not refreshed.
             if (event != null && itemsAdapter != null) {
                updateEmpty();
            }
        }

        @Override
        public void onChangeFavoriteState(TInfoGroupCode group, boolean isAdded) {
                                if (rootView == null) return;

                // Removing a favourite shows nothing. Adding one offers a snackbar action that
                // opens the application's favourite group as both parent and item, if the activity
                // is still there.
                if (isAdded) {
                        PopupHelper.showSnack(rootView, R.string.snackHelpAddToMainFavorite,
                        R.string.snackActionGotoFavorite, new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                AllActivity a = act();
                                if (a != null) {
                                a.showInfo(app().favoriteInfogroup, app().favoriteInfogroup);
                        }
                }
        }, 0);
        }
        }

        @Override
                public void onChangeNote (final TInfoGroupCode group, TInfoGroupCode selectGroup,
                int type){
                if (rootView == null) return;

                // Type 2 reports a move into a note and any other type reports an addition. The
                // action opens the target group with this section's group as its parent.
                int	textId = type == 2 ? R.string.snackHelpMoveToNote : R.string.snackHelpAddToNote;
                PopupHelper.showSnack(rootView, textId,
                R.string.snackActionGotoNote, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        AllActivity a = act();
                        if (a != null) {
                        a.showInfo(infoGroup, group);
                }
        }
        }, 0);
        }

        private void updateEmpty() {
                if (itemsAdapter != null) {
                        // Re-evaluated after every refresh so that the label and button match the
                        // adapter.
                        onEmptyList(itemsAdapter.isEmpty());
                }
        }

        @Override
                public void onEmptyList (boolean isEmpty){
                if(emptyLabel == null) return;
                // The text is chosen by group kind. A real directory that failed to load without
                // read permission, or a note group that failed without write permission, shows the
                // permission button and a permission message. Otherwise the text describes an
                // empty folder, the default note group, another note group or the favourite group.
                // For example, an empty note group that loaded fine and is the default note group
                // gets emptyDefaultNote and no button.
                if (isEmpty) {
                        permissionBtn.setVisibility(View.GONE);
                        int resId = R.string.emptyFolder;
                        if (app() != null) {
                                if (infoGroup.isRealDir()) {
                                        if (infoGroup.isLoadError() && !hasFileReadPermission()){
                                                permissionBtn.setVisibility(View.VISIBLE);
                                                resId = R.string.filePermissionForDirectory;
                                        } else {
                                                resId = R.string.emptyFolder;
                                        }
                                } else if (infoGroup.isNote()) {
                                        if (infoGroup.isLoadError() && !hasFileWritePermission()){
                                                permissionBtn.setVisibility(View.VISIBLE);
                                                resId = R.string.filePermissionForZametki;
                                        } else {
                                                if (app().densityParam.getSelectNoteGroup() == infoGroup) {
                                                        resId = R.string.emptyDefaultNote;
                                                } else {
                                                        resId = R.string.emptyNote;
                                                }
                                        }
                                } else if (app().densityParam.getFavoriteGroup() == infoGroup) {
                                        resId = R.string.emptyFavorite;
                                }
                                // When app() is null, the label keeps its previous text but is
                                // still shown.
                                emptyLabel.setText(resId);
                        }
                        emptyLabel.setVisibility(View.VISIBLE);
                } else {
                        emptyLabel.setVisibility(View.GONE);
                permissionBtn.setVisibility(View.GONE);
                }
        }

        @Override
                public	void onStartChange(TInfoGroupCode group, TDensityParam densityParam,
                int type){
                if (group == null) {
                        return;
                }
                // Type 3 starts a rename. The group is recorded as the selected item first,
                // because AllCodesFragment applies the edited name to densityParam's selected item
                // group.
                if(type == 3){
                        densityParam.setSelectItemGroup(group);
                        editNote(group, group.alias(), group.hasSubDir());
                }

        }
}
