/*
 * Search screen over the indexed files. Every edit of the query field goes to the adapter's
 * filter, and results are shown in a RecyclerView. The screen registers on the event bus in
 * onCreate and unregisters in onDestroy. In between, indexer events clear the results and rerun
 * the current query. A tapped result opens with the query text. Favorite and note changes reported
 * by the adapter show snack hints anchored on the list.
 */
package com.fendalia.allcodexk.ui.activities;

import android.os.Bundle;
import android.text.Editable;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendalia.allcodexk.R;
import com.fendalia.allcodexk.adapters.SimpleSearchData;
import com.fendalia.allcodexk.adapters.StickySearchAdapter;
import com.fendalia.allcodexk.adapters.TextAndTextAdapter;
import com.fendalia.allcodexk.common.bus.BusProvider;
import com.fendalia.allcodexk.common.bus.updaters.IndexerBusUpdater;
import com.fendalia.allcodexk.structure.TInfoGroupCode;
import com.fendalia.allcodexk.ui.simplificators.TextWatcherAfterChange;
import com.squareup.otto.Subscribe;

/**
 * Search over all indexed files. Every change of the query runs the search again; a tap on a
 * result opens it with the query to find there.
 */
public class SearchActivity extends AllActivity implements StickySearchAdapter.IClickSearchDataListener,
        TextAndTextAdapter.OnListChangeListener {

  private StickySearchAdapter adapter;
  private RecyclerView list;
  private EditText searchEdit;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_search);
    setupHomeBtn();

    searchEdit = (EditText) findViewById(R.id.searchEdit);
    list = (RecyclerView) findViewById(R.id.list);
    list.setLayoutManager(new LinearLayoutManager(this));
    // The empty-text view is passed in together with the row layout and the density parameters.
    adapter = new StickySearchAdapter(this, R.layout.item_search, getDensityParam(), (TextView) findViewById(R.id.emptyText));
    adapter.setClickSearchDataListener(this);
    adapter.setListener(this);
    list.setAdapter(adapter);

    searchEdit.addTextChangedListener(new TextWatcherAfterChange() {
      @Override
      public void afterTextChanged(Editable s) {
        // android.widget.Filter runs asynchronously and drops earlier requests that have not yet
        // started, so fast typing does not queue every keystroke.
        adapter.getFilter().filter(s.toString());
      }
    });
    // Registration comes after the adapter and the search field are set, because indexerUpdate
    // uses both.
    BusProvider.register(this);
  }

  @Override
  protected void onDestroy() {
    // Unregistering before closing the adapter keeps indexer events from reaching an adapter that
    // is already closed.
    BusProvider.unregister(this);
    adapter.close();
    super.onDestroy();
  }

  /**
   * Indexing started or ended: the index files change, so the query is looked up again.
   */
  @Subscribe
  public void indexerUpdate(IndexerBusUpdater updater) {
    // The list is reset first, so results from the old index are dropped before the new search
    // publishes.
    adapter.resetList();
    adapter.getFilter().filter(searchEdit.getText().toString());
  }

  @Override
  public void onClickItemSearchData(SimpleSearchData d) {
    // The query text goes along so the opened item can look for it.
    showInfo(TInfoGroupCode.createItem(d.info, d.data), searchEdit.getText().toString());
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      closeForm();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void changeSelectList(int newIndex) {
  }

  @Override
  public void onChangeFavoriteState(TInfoGroupCode group, boolean favorite) {
    // Only additions show a hint; removing a favorite is silent.
    if (favorite)
      showSnack(list, R.string.snackHelpAddToMainFavorite, R.string.snackActionGotoNote, null);
  }

  @Override
  public void onChangeFavoriteState(int index, boolean favorite) {
  }

  @Override
  public void onChangeNote(TInfoGroupCode note, TInfoGroupCode item) {
    // Every note change shows the same hint, whichever note or item changed.
    showSnack(list, R.string.snackHelpAddToNote, R.string.snackActionGotoNote, null);
  }
}
