/*
 * Robolectric tests covering three pieces. The first is CountryStateSelectionActivity, which takes
 * a "type" and a Serializable "list" as intent extras and keeps the chosen value in static fields.
 * The second is EventInfoImagePagerAdapter, checked through the URL it logs under "banner_url" and
 * the drawables its pages show. The third is UploadPrefrence's stored list of pending uploads. The
 * selection lives in static fields, so each picker test sets both fields before launching;
 * otherwise a value left by an earlier test would decide which row starts checked.
 */
package com.torritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torritra.activity.CountryStateSelectionActivity;
import com.torritra.adapter.CountryStateListAdapter;
import com.torritra.adapter.EventInfoImagePagerAdapter;
import com.torritra.helper.UploadPrefrence;
import com.torritra.models.statecall.EventBanner;
import com.torritra.reponsemodels.Country;
import com.torritra.reponsemodels.Region;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Country/state picker, event banner pager, pending uploads. */
public class CountryStatePagerUploadTest extends AppTestBase {

    /**
     * setup() runs the activity through create, start and resume, so its rows are bound before the
     * test reads them.
     */
    private CountryStateSelectionActivity picker(String type, ArrayList<? extends Serializable> list) {
        Intent intent = new Intent(context, CountryStateSelectionActivity.class)
                .putExtra("type", type).putExtra("list", list);
        return Robolectric.buildActivity(CountryStateSelectionActivity.class, intent).setup().get();
    }

    /** Shown rows: name -> checked, in order. */
    private static Map<String, Boolean> rows(CountryStateSelectionActivity a) {
        // Runs posted work first, so adapter updates queued by a tap or a filter are on screen.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = a.findViewById(R.id.rvCountryState);
        // Keys collapse duplicate names. assertEquals on two maps ignores order, so only a
        // toString comparison also checks row order.
        Map<String, Boolean> rows = new LinkedHashMap<>();
        // Reads only the attached child views, that is, the rows laid out on screen, not the
        // adapter's item count.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            rows.put(((TextView) row.findViewById(R.id.tvFilterName)).getText().toString(),
                    ((RadioButton) row.findViewById(R.id.rbFilterName)).isChecked());
        }
        return rows;
    }

    private static Map<String, Boolean> expected(List<String> names, String checked) {
        Map<String, Boolean> rows = new LinkedHashMap<>();
        // Trims each name and marks as checked the one equal to checked, ignoring case. For
        // example, names India, Indonesia, France with "France" give {India=false,
        // Indonesia=false, France=true}.
        names.forEach(n -> rows.put(n.trim(), n.trim().equalsIgnoreCase(checked)));
        return rows;
    }

    private static View row(CountryStateSelectionActivity a, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = a.findViewById(R.id.rvCountryState);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // asking for one would throw here.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private void tap(CountryStateSelectionActivity a, int position) {
        // The click goes to the row container, not to the radio button itself.
        row(a, position).findViewById(R.id.linearContainer).performClick();
    }

    /** Types query into the search field; waits until the list holds count rows. */
    private void search(CountryStateSelectionActivity a, String query, int count) {
        ((EditText) a.findViewById(R.id.etSearch)).setText(query);
        RecyclerView rv = a.findViewById(R.id.rvCountryState);
        // The filter publishes its result through the main looper, and waitFor idles that looper
        // until the count matches or fails after its timeout.
        waitFor(() -> rv.getAdapter().getItemCount() == count);
    }

    private static List<String> matching(List<String> names, String query) {
        // Case-insensitive substring match. With "ind", India and Indonesia match but France does
        // not, giving 2.
        return names.stream().filter(n -> n.toLowerCase().contains(query.toLowerCase()))
                .collect(Collectors.toList());
    }

    @Test
    public void countryPickerShowsChecksStoresTapAndSearches() {
        List<String> names = Arrays.asList("India", "Indonesia", "France");
        // Set before launch, so France is the row checked on first bind.
        CountryStateSelectionActivity.selectedCountry = "France";
        CountryStateSelectionActivity.selectedState = "";
        ArrayList<Country> countries = new ArrayList<>();
        names.forEach(n -> countries.add(new Country(n)));
        CountryStateSelectionActivity a = picker("country", countries);
        View noResult = a.findViewById(R.id.linNoSearchFound);
        assertEquals(expected(names, "France"), rows(a));

        // India sits at index 0. Tapping it must both store the name and move the check mark.
        tap(a, names.indexOf("India"));
        assertEquals("India", CountryStateSelectionActivity.selectedCountry);
        assertEquals(expected(names, "India"), rows(a));

        List<String> ind = matching(names, "ind");
        search(a, "ind", ind.size());
        assertEquals(expected(ind, "India"), rows(a));
        assertEquals(View.GONE, noResult.getVisibility());

        // On a device performFiltering runs on a worker thread (Robolectric runs filter() at
        // once), so it must leave the shown list alone until publishResults.
        RecyclerView rv = a.findViewById(R.id.rvCountryState);
        Filter filter = ((CountryStateListAdapter) rv.getAdapter()).getFilter();
        // performFiltering is protected, so it is called by reflection.
        ReflectionHelpers.callInstanceMethod(filter, "performFiltering",
                ReflectionHelpers.ClassParameter.from(CharSequence.class, "Atlantis"));
        // The list still shows the two "ind" rows after that direct call.
        assertEquals(ind.size(), rv.getAdapter().getItemCount());
        // A real search with no match must empty the list and show the no-result view.
        search(a, "Atlantis", 0);
        assertEquals(View.VISIBLE, noResult.getVisibility());
        assertTrue(rows(a).isEmpty());

        // Clearing the query brings back all three rows, and India stays checked, so the selection
        // survives filtering.
        search(a, "", names.size());
        assertEquals(View.GONE, noResult.getVisibility());
        assertEquals(expected(names, "India"), rows(a));
    }

    @Test
    public void statePickerListsRegionsReadsAndStoresSelectedStateOnly() {
        List<String> names = Arrays.asList("Kerala", "Karnataka", "Goa");
        // Goa also matches a row name, so Kerala being checked at start shows the state picker
        // decides by selectedState, not selectedCountry.
        CountryStateSelectionActivity.selectedCountry = "Goa";
        CountryStateSelectionActivity.selectedState = "kerala"; // matched ignoring case
        ArrayList<Region> regions = new ArrayList<>();
        names.forEach(n -> regions.add(new Region(n)));
        CountryStateSelectionActivity a = picker("state", regions);
        assertEquals(expected(names, "Kerala"), rows(a));

        // Goa is index 2. A tap in the state picker writes selectedState only.
        tap(a, names.indexOf("Goa"));
        assertEquals("Goa", CountryStateSelectionActivity.selectedState);
        assertEquals(expected(names, "Goa"), rows(a));
        tap(a, names.indexOf("Goa")); // the checked row: no change
        assertEquals(expected(names, "Goa"), rows(a));

        // "ka" does not occur in "kerala" but does in "karnataka", so only Karnataka matches,
        // giving {Karnataka=false}.
        List<String> ka = matching(names, "KA");
        search(a, "KA", ka.size());
        assertEquals(expected(ka, "Goa"), rows(a));
        // The state picker never writes the country field.
        assertEquals("Goa", CountryStateSelectionActivity.selectedCountry);
    }

    @Test
    public void blankNameIsTaggedNoneAndNamesAreTrimmed() {
        CountryStateSelectionActivity.selectedCountry = "none";
        CountryStateSelectionActivity.selectedState = "";
        // One name is only spaces and the other has padding on both sides.
        CountryStateSelectionActivity a = picker("country",
                new ArrayList<>(Arrays.asList(new Country("  "), new Country(" Peru "))));
        // The trimmed blank name becomes the key "", and this toString comparison also fixes the
        // order. The blank row is checked because selectedCountry is "none".
        assertEquals("{=true, Peru=false}", rows(a).toString());
        RadioButton blank = row(a, 0).findViewById(R.id.rbFilterName);
        assertEquals("none", blank.getTag());
        assertTrue(blank.isChecked());

        tap(a, 1);
        assertEquals("Peru", CountryStateSelectionActivity.selectedCountry);
        // Tapping the blank row stores its "none" tag, not the empty trimmed text.
        tap(a, 0);
        assertEquals("none", CountryStateSelectionActivity.selectedCountry);
        assertTrue(((RadioButton) row(a, 0).findViewById(R.id.rbFilterName)).isChecked());
    }

    /** The page's visible picture is the banner placeholder. */
    private static boolean showsPlaceholder(View page) {
        ImageView image = page.findViewById(R.id.ivEventInfo);
        // && binds tighter than ||, so this is true when the ImageView is shown and holds the
        // placeholder, or when the page background is the placeholder whatever the ImageView's
        // state.
        return image.isShown() && fromPlaceholder(image.getDrawable()) || fromPlaceholder(page.getBackground());
    }

    private static boolean fromPlaceholder(Drawable d) {
        return d != null && shadowOf(d).getCreatedFromResId() == R.drawable.placeholder_event_info_banner;
    }

    @Test
    public void bannerPagerLoadsFileFromOrganiserPathOrShowsPlaceholder() {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Glide.with(a).pauseRequests(); // the load is asked for, but no fetch leaves the test
        List<EventBanner> banners = Arrays.asList(
                new EventBanner("summit.jpg"), new EventBanner(""), new EventBanner(null));
        ViewPager pager = new ViewPager(a);
        // An offscreen limit equal to the banner count keeps all three pages instantiated, so the
        // pager has one child per banner.
        pager.setOffscreenPageLimit(banners.size());
        a.setContentView(pager);
        // Clears earlier logs, so only this adapter's "banner_url" lines are read.
        ShadowLog.clear();
        pager.setAdapter(new EventInfoImagePagerAdapter(a, banners));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(banners.size(), pager.getChildCount());
        // Messages are trimmed, so an empty and a null file name both compare as "".
        List<String> urls = ShadowLog.getLogsForTag("banner_url").stream()
                .map(l -> l.msg.trim()).collect(Collectors.toList());
        // The first URL must contain the organiser id stored by signIn, followed by the file name.
        assertEquals(Arrays.asList("https://cdn.eventapp.example/app_banner/org-7/800/summit.jpg", "", ""), urls);
        assertTrue(pager.getChildAt(0).findViewById(R.id.ivEventInfo).isShown());
        // Fails until a blank banner's page shows the placeholder (its ImageView is set GONE).
        for (int i = 1; i < banners.size(); i++) {
            assertTrue("banner " + i, showsPlaceholder(pager.getChildAt(i)));
        }
    }

    private static void save(UploadPrefrence up, String id, String type, String status) {
        // Feed type and status are the ninth and tenth arguments, and the media path is "/media/"
        // plus the id.
        up.saveMediaUploadPrefrence(id, "info", "/media/" + id, "", "", "", "", "", type, status,
                "", "", "", "", "", "");
    }

    private List<String> stored() {
        // Would throw if nothing was ever saved; it is only called after saves.
        List<UploadPrefrence.Post> posts = new UploadPrefrence(context).getMediaUploadPreference();
        return posts.stream().map(p -> p.getUploadId() + " " + p.getFeedType() + " "
                + p.getMediaPath() + " " + p.getStatus()).collect(Collectors.toList());
    }

    @Test
    public void pendingUploadsSaveChangeDeleteGet() {
        UploadPrefrence up = new UploadPrefrence(context);
        // Before any save the stored list is null, not empty.
        assertNull(up.getMediaUploadPreference());
        save(up, "u1", "PHOTO", "Failed");
        save(up, "u2", "VIDEO", "Failed");
        // The entry is matched by id and type, only its status changes, and its position is kept.
        up.changeMediaUploadPrefrence("u2", "VIDEO", "Posting");
        assertEquals(Arrays.asList("u1 PHOTO /media/u1 Failed", "u2 VIDEO /media/u2 Posting"), stored());
        // The u1 entry is removed even though its status is Failed, so the status argument plays
        // no part in matching.
        up.deleteMediaUploadPreference("u1", "PHOTO", "Done");
        assertEquals(Arrays.asList("u2 VIDEO /media/u2 Posting"), stored());
    }

    @Test
    public void pendingUploadsActOnFirstTrimmedMatchOnly() {
        UploadPrefrence up = new UploadPrefrence(context);
        up.changeMediaUploadPrefrence("u1", "PHOTO", "Posting");
        up.deleteMediaUploadPreference("u1", "PHOTO", "Done");
        // Change and delete on nothing stored leave the stored value null.
        assertNull(up.getMediaUploadPreference());

        save(up, "u1", "PHOTO", "Failed");
        // Saving the same id twice keeps two entries.
        save(up, "u1", "PHOTO", "Failed");
        // The padded id is trimmed and matches, but only the first duplicate becomes Posting.
        up.changeMediaUploadPrefrence(" u1 ", "PHOTO", "Posting");
        // Ids that match nothing leave the list unchanged.
        up.changeMediaUploadPrefrence("u9", "PHOTO", "Posting");
        up.deleteMediaUploadPreference("u9", "PHOTO", "Done");
        assertEquals(Arrays.asList("u1 PHOTO /media/u1 Posting", "u1 PHOTO /media/u1 Failed"), stored());

        // Deletes only the first matching entry, leaving the second.
        up.deleteMediaUploadPreference("u1 ", "PHOTO", "Done");
        assertEquals(Arrays.asList("u1 PHOTO /media/u1 Failed"), stored());
        up.deleteMediaUploadPreference("u1", "PHOTO", "Done");
        // Deleting the last entry leaves an empty list, unlike the null seen before any save.
        assertTrue(up.getMediaUploadPreference().isEmpty());
    }
}
