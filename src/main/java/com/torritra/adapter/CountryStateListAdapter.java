/*
 * Backs a single-choice list of countries or regions in a RecyclerView, with an optional loading
 * row and a text search. The selectedFilterType string decides which pair of lists every method
 * reads. The full country or region list feeds getFilter, whose result replaces the matching
 * filtered list that getItemCount, getItemViewType and onBindViewHolder display. The current
 * choice lives in static fields of CountryStateSelectionActivity rather than in the adapter:
 * binding reads them to check one radio button, and a row click writes them and rebinds the whole
 * list. Colours come from the EVENT_COLOR preference and fonts from GeneralHelper.
 */
package com.torritra.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torritra.R;
import com.torritra.activity.CountryStateSelectionActivity;
import com.torritra.helper.GeneralHelper;
import com.torritra.helper.Utility;
import com.torritra.reponsemodels.Country;
import com.torritra.reponsemodels.Region;

import java.util.ArrayList;
import java.util.List;

public class CountryStateListAdapter extends RecyclerView.Adapter<CountryStateListAdapter.MyViewHolder> implements Filterable {
    /**
     * When true, the last position of the active filtered list is bound as a progress row instead
     * of a name, because getItemCount adds no extra slot for it.
     */
    public boolean isLoadingAdded = false;
    private GeneralHelper generalHelper;
    private Context context;
    private LinearLayout noSearchFound;
    private String selectedFilterType;
    /**
     * Full lists that the filter searches; they are assigned only in the constructor.
     */
    private List<Country> countryList = new ArrayList<>();
    private List<Region> regionList = new ArrayList<>();
    /**
     * Lists actually displayed. They start as the very same objects as the full lists and are
     * replaced by each published filter result.
     */
    private List<Country> countryListFiltered = new ArrayList<>();
    private List<Region> regionListFiltered = new ArrayList<>();
    private String selectedFilterLisAll;
    /**
     * Assigned by every MyViewHolder constructor and used there to style the row text.
     */
    private Typeface typefaceRegular, typefaceMedium;
    /**
     * Radio button tint, built once per adapter from the stored event colour.
     */
    private ColorStateList colorStateList;
    private final static int ITEM_RADIO = 1;
    private final static int LOADING = 2;
    private int checkBoxSelectedCount = 0;

    /**
     * Constructor to initialize country/state list adapter
     *
     * @param context              perform context operations
     * @param noSearchFound        Show when searched item not found
     * @param selectedFilterType   "country" to list countries, otherwise regions are listed
     * @param countryList          countries to show
     * @param regionList           regions to show
     * @param selectedFilterLisAll stored as is
     */
    public CountryStateListAdapter(Context context, LinearLayout noSearchFound, String selectedFilterType,
                                   List<Country> countryList, List<Region> regionList, String selectedFilterLisAll) {
        this.selectedFilterType = selectedFilterType;
        this.context = context;
        this.noSearchFound = noSearchFound;
        this.countryList = countryList;
        this.regionList = regionList;
        this.countryListFiltered = countryList;
        this.regionListFiltered = regionList;
        this.generalHelper = new GeneralHelper(context);
        this.selectedFilterLisAll = selectedFilterLisAll;

        // State specs are matched in order, so unchecked buttons get the grey and checked ones get
        // the event colour. Color.parseColor throws IllegalArgumentException if the stored
        // preference is not a parsable colour string, and that would fail the constructor.
        colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked},// unchecked
                        new int[]{android.R.attr.state_checked}// checked

                },
                new int[]{
                        Color.parseColor("#BDBDBD"),//light_grey
                        Color.parseColor(generalHelper.loadPreferences(Utility.EVENT_COLOR))

                }
        );
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        MyViewHolder viewHolder = null;
        // getItemViewType only returns ITEM_RADIO or LOADING, so one of these cases always builds
        // the holder. The radio row inflates with the parent's context and the loader with the
        // adapter's context.
        switch (viewType) {
            case ITEM_RADIO:
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                itemView = inflater.inflate(R.layout.single_layout_radio_btn, parent, false);
                viewHolder = new MyViewHolder(itemView, ITEM_RADIO);
                break;
            case LOADING:
                itemView = LayoutInflater.from(context).inflate(R.layout.layout_bottom_loader, parent, false);
                viewHolder = new MyViewHolder(itemView, LOADING);
                break;
        }
        return viewHolder;
    }

    /**
     * create and format view of each part of list
     *
     * @param holder   Simple ViewHolder
     * @param position position of each item
     */
    @Override
    public void onBindViewHolder(final CountryStateListAdapter.MyViewHolder holder, int position) {
        try {

            // The whole bind sits in a try, so an exception such as a null name is only logged and
            // the row is left as far as binding got.
            switch (getItemViewType(position)) {
                case ITEM_RADIO:
                    // Any filter type other than "country" (ignoring case) reads the region list
                    // here.
                    if (selectedFilterType.equalsIgnoreCase("country")) {
                        Country country = countryListFiltered.get(position);
                        holder.tvFilterName.setText(countryListFiltered.get(position).getCountryName().trim());
                        CompoundButtonCompat.setButtonTintList(holder.rbFilterName, colorStateList);
                        // The tag holds the trimmed name and is the value that gets compared and
                        // stored as the selection. A blank name gets the tag "none", so it can
                        // never match the empty default selection.
                        if(country.getCountryName().trim().equalsIgnoreCase("")){
                            holder.rbFilterName.setTag("none");
                        } else {
                            holder.rbFilterName.setTag(country.getCountryName().trim());
                        }
                    } else {
                        Region region = regionListFiltered.get(position);
                        holder.tvFilterName.setText(region.getName().trim());
                        CompoundButtonCompat.setButtonTintList(holder.rbFilterName, colorStateList);
                        if(region.getName().trim().equalsIgnoreCase("")){
                            holder.rbFilterName.setTag("none");
                        } else {
                            holder.rbFilterName.setTag(region.getName().trim());
                        }
                    }

                    // Stays empty when no choice is stored or when the type is neither "country"
                    // nor "state"; since tags are never empty, no row is checked then. Example: a
                    // stored selectedCountry of "france" checks the row tagged "France", because
                    // the comparison ignores case.
                    String selectedItem = "";
                    if(selectedFilterType.equalsIgnoreCase("country") && !CountryStateSelectionActivity.selectedCountry.equals("")){
                        selectedItem = CountryStateSelectionActivity.selectedCountry;
                    } else if(selectedFilterType.equalsIgnoreCase("state") && !CountryStateSelectionActivity.selectedState.equals("")){
                        selectedItem = CountryStateSelectionActivity.selectedState;
                    }

                    if(holder.rbFilterName.getTag().toString().equalsIgnoreCase(selectedItem)){
                        holder.rbFilterName.setChecked(true);
                    } else {
                        holder.rbFilterName.setChecked(false);
                    }
                    // Attached after setChecked, so the call above runs whatever listener the
                    // recycled view still holds from its last bind. The listener only retints a
                    // button once it becomes checked, using the compat helper below Lollipop.
                    holder.rbFilterName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if(isChecked){
                                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
                                    CompoundButtonCompat.setButtonTintList(buttonView, ColorStateList.valueOf(Color.parseColor(generalHelper.loadPreferences(Utility.EVENT_COLOR))));
                                else
                                    buttonView.setButtonTintList(ColorStateList.valueOf(Color.parseColor(generalHelper.loadPreferences(Utility.EVENT_COLOR))));
                            }
                        }
                    });

                    // Clicks are handled on the whole row. Clicking an unchecked row stores its
                    // tag as the activity-wide selection and rebinds every row, which checks this
                    // one and unchecks the old one through the comparison above. Clicking the
                    // already checked row does nothing.
                    holder.linRadio.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            generalHelper.printLog("clicking", "click works");
                            if(!holder.rbFilterName.isChecked()) {
                                if(selectedFilterType.equalsIgnoreCase("country")) {
                                    CountryStateSelectionActivity.selectedCountry = holder.rbFilterName.getTag().toString();
                                } else if(selectedFilterType.equalsIgnoreCase("state")){
                                    CountryStateSelectionActivity.selectedState = holder.rbFilterName.getTag().toString();
                                }
                                notifyDataSetChanged();
                            }
                        }
                    });

                    break;
                // The spinner is tinted with the event colour on every bind.
                case LOADING:
                    holder.progressBarFilter.setVisibility(View.VISIBLE);
                    holder.progressBarFilter.getIndeterminateDrawable().setColorFilter(Color.parseColor(generalHelper.loadPreferences(Utility.EVENT_COLOR)), PorterDuff.Mode.SRC_IN);
                    break;
            }
        } catch (Exception e) {
            generalHelper.printLog("Error_", "" + e.getMessage());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 20 filtered countries and isLoadingAdded true, position 19 returns LOADING
        // and positions 0 to 18 return ITEM_RADIO.
        return (selectedFilterType.equalsIgnoreCase("country")) ? (position == countryListFiltered.size() - 1 && isLoadingAdded ? LOADING : ITEM_RADIO)
                : (position == regionListFiltered.size() - 1 && isLoadingAdded ? LOADING : ITEM_RADIO);
    }

    /**
     * the total count of item to be displayed on screen
     */
    @Override
    public int getItemCount() {
        // Counts only the active filtered list; when the loading row is on, it occupies the last
        // slot.
        return (selectedFilterType.equalsIgnoreCase("country")) ? countryListFiltered.size() : regionListFiltered.size();
    }

    /**
     * Used to filter item from the list
     *
     * @return filter over the current list
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // This runs on a worker thread, so the result stays in these locals. The shown
                // lists change only in publishResults, on the UI thread.
                List<Country> countryResult = null;
                List<Region> regionResult = null;
                // An empty query restores the full list for the active type. The other type's
                // result stays null and is never published.
                if (charString.isEmpty()) {
                    if(selectedFilterType.equalsIgnoreCase("country")){
                        countryResult = countryList;
                    } else {
                        regionResult = regionList;
                    }
                } else if(selectedFilterType.equalsIgnoreCase("country")){
                    List<Country> filteredList = new ArrayList<>();
                    for (Country row : countryList) {
                        // Case-insensitive substring match on the untrimmed name, so "ind" keeps
                        // both "India" and "Indonesia".
                        if (row.getCountryName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                    countryResult = filteredList;
                } else {
                    List<Region> filteredList = new ArrayList<>();
                    for (Region row : regionList) {
                        if (row.getName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                    regionResult = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                if(selectedFilterType.equalsIgnoreCase("country")){
                    filterResults.values = countryResult;
                } else {
                    filterResults.values = regionResult;
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                if(selectedFilterType.equalsIgnoreCase("country")){
                    // The result is cast back to ArrayList. An empty list shows the no-results
                    // layout, and any match hides it.
                    countryListFiltered = (ArrayList<Country>) filterResults.values;
                    if (countryListFiltered.size() > 0) {
                        noSearchFound.setVisibility(View.GONE);
                    } else {
                        noSearchFound.setVisibility(View.VISIBLE);
                    }
                } else {
                    regionListFiltered = (ArrayList<Region>) filterResults.values;
                    if (regionListFiltered.size() > 0) {
                        noSearchFound.setVisibility(View.GONE);
                    } else {
                        noSearchFound.setVisibility(View.VISIBLE);
                    }
                }
                // Rebinds all rows, because every position and the loader slot may have moved.
                notifyDataSetChanged();
            }
        };
    }

    /**
     * View holder class
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private RadioButton rbFilterName;
        private TextView tvFilterName;
        private LinearLayout linRadio;
        private ProgressBar progressBarFilter;

        public MyViewHolder(View view, int viewType) {
            super(view);
            // Each new holder replaces the adapter's generalHelper and both typefaces, so these
            // adapter fields always come from the most recently created holder's context.
            generalHelper = new GeneralHelper(view.getContext());

            typefaceRegular = generalHelper.fontTypeFace(Utility.REGULAR_FONT);
            typefaceMedium = generalHelper.fontTypeFace(Utility.MEDIUM_FONT);

            // Only radio rows look up the name views and only loader rows look up the progress
            // bar, so the other type's fields stay null.
            if (viewType == ITEM_RADIO) {
                linRadio = view.findViewById(R.id.linearContainer);
                rbFilterName = view.findViewById(R.id.rbFilterName);
                tvFilterName = view.findViewById(R.id.tvFilterName);

                if (rbFilterName != null)
                    rbFilterName.setTypeface(typefaceRegular);
                if (tvFilterName != null)
                    tvFilterName.setTypeface(typefaceRegular);
            } else if (viewType == LOADING) {
                progressBarFilter = view.findViewById(R.id.progressBar);
            }
        }
    }
}
