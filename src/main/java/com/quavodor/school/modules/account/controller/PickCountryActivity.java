/*
 * Shows the country names from Utils.getCountryDetails in a searchable list and returns the chosen
 * CountryDetails to the caller as the "selected_country" extra with RESULT_OK. The search view in
 * the toolbar filters the list's ArrayAdapter as the query changes and when it is submitted. The
 * toolbar back arrow finishes the activity without setting a result.
 */
package com.quavodor.school.modules.account.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quavodor.school.R;
import com.quavodor.school.application.analytics.mnAnalytics.InternalTrackingManager;
import com.quavodor.school.application.controller.BaseActivity;
import com.quavodor.school.application.utilities.Utils;
import com.quavodor.school.modules.account.model.data.CountryDetails;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.ArrayList;
import java.util.List;

public class PickCountryActivity extends BaseActivity {

    private MaterialSearchView searchView;
    /**
     * Filled in the same order as countryDetailsList; the adapter shows these strings, and a
     * tapped one is matched back to its details by name.
     */
    private List<String> countryNames = new ArrayList<String>();
    private ListView countriesListView;
    private List<CountryDetails> countryDetailsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_list);
        searchView = (MaterialSearchView) findViewById(R.id.search_view);
        searchView.setVoiceSearch(false);

        countriesListView = (ListView) findViewById(R.id.countriesListView);

        initCountryNameArray();
        // Must run after initCountryNameArray, because the adapter is built from countryNames.
        initializeUi();
        // Runs after initializeUi, because the search listeners filter the adapter that
        // initializeUi sets.
        setupToolbar();

        Utils.hideKeyboardOnLoadingScreen(this);
        sendScreenView("Pick country for registration");
    }

    private void initCountryNameArray() {
        countryDetailsList = Utils.getCountryDetails(this);
        for (CountryDetails countryDetails : countryDetailsList) {
            countryNames.add(countryDetails.getCountryName());
        }
    }

    private void initializeUi() {
        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, countryNames);
        countriesListView.setAdapter(adapter);
        countriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // The item is read from the adapter rather than by index into countryDetailsList,
                // because filtering changes positions: with "Ind" typed, position 0 may be India,
                // which sits elsewhere in the full list.
                final String item = (String) parent.getItemAtPosition(position);
                // The loop does not stop at a match, so if two entries share a name, the last
                // one's setResult is the one that holds.
                for(CountryDetails countryDetails :countryDetailsList) {
                    if (countryDetails.getCountryName().equals(item)) {
                        Intent result = new Intent();
                        result.putExtra("selected_country",countryDetails);
                        setResult(RESULT_OK, result);
                        finish();
                    }
                }
            }
        });
        // Lets the list react to typed text through the adapter's filter.
        countriesListView.setTextFilterEnabled(true);
    }

    @Override
    public void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.countryListToolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        toolbar.inflateMenu(R.menu.menu_pick_isd);
        MenuItem item = toolbar.getMenu().findItem(R.id.action_search);
        searchView.setMenuItem(item);
        searchView.setHint("Search by country name");
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting filters the list and also hides the keyboard; returning true marks
                // the submit as handled.
                applyTextSearch(query);
                Utils.hideKeyboardOnLeavingScreen(PickCountryActivity.this, searchView.getWindowToken());
                return true;
            }
            @Override
            public boolean onQueryTextChange(String query) {
                // Filters on every keystroke; returning false leaves the search view's default
                // handling in place.
                applyTextSearch(query);
                return false;
            }
        });
    }

    /**
     * ArrayAdapter's default filter runs asynchronously and keeps names that start with the query,
     * or have a word that starts with it, ignoring case; an empty query shows every country again.
     */
    private void applyTextSearch(String query) {
        ((ArrayAdapter) countriesListView.getAdapter()).getFilter().filter(query);
    }

    @Override
    public void sendInternalPageView() {
        // Page views for this screen are tracked under the key "choose_isd".
        sendInternalTracking(InternalTrackingManager.getInstance().getPageViewTrackingInstance("choose_isd"));
    }
}
