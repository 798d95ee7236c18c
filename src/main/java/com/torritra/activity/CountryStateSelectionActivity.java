/*
 * Lists countries or states for the user to pick, and narrows the list as they type. The intent's
 * "type" extra decides which kind of list is cast from the "list" extra and shown.
 * CountryStateListAdapter receives both lists, the type and the empty no-result view. Every change
 * to the search field is handed to the adapter's filter.
 */
package com.torritra.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.torritra.R;
import com.torritra.adapter.CountryStateListAdapter;
import com.torritra.reponsemodels.Country;
import com.torritra.reponsemodels.Region;

import java.util.ArrayList;

/**
 * Picks a country or a state from the list it is handed: the extra "type" ("country" or "state")
 * and the extra "list" (ArrayList of Country or of Region). The choice stays in selectedCountry or
 * selectedState.
 */
public class CountryStateSelectionActivity extends AppCompatActivity {
    /**
     * Static, so the values outlive this activity and can be read from other screens. Each starts
     * as "" until a choice is stored.
     */
    public static String selectedCountry = "", selectedState = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_state_selection);
        // The comparison ignores case. Any value other than "country" is treated as a state list.
        String type = getIntent().getStringExtra("type");
        setTitle(type.equalsIgnoreCase("country") ? "Select country" : "Select state");

        // Both lists start empty, so the adapter receives an empty list for whichever kind is not
        // shown.
        ArrayList<Country> countries = new ArrayList<>();
        ArrayList<Region> regions = new ArrayList<>();
        if (type.equalsIgnoreCase("country")) {
            countries = (ArrayList<Country>) getIntent().getSerializableExtra("list");
        } else {
            regions = (ArrayList<Region>) getIntent().getSerializableExtra("list");
        }
        LinearLayout linNoSearchFound = findViewById(R.id.linNoSearchFound);
        // The last argument starts the adapter with an empty search query.
        final CountryStateListAdapter adapter = new CountryStateListAdapter(this, linNoSearchFound, type, countries, regions, "");
        RecyclerView rvCountryState = findViewById(R.id.rvCountryState);
        rvCountryState.setLayoutManager(new LinearLayoutManager(this));
        rvCountryState.setAdapter(adapter);

        EditText etSearch = findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit refilters on the full current text rather than only the changed
                // characters. Android's Filter runs the filtering off the UI thread and publishes
                // the result back on it.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
