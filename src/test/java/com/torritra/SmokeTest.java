package com.torritra;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.torritra.activity.MainActivityWithSidePanel;

import org.junit.Test;

public class SmokeTest extends AppTestBase {
    @Test
    public void feedLoads() {
        MainActivityWithSidePanel activity = launch();
        RecyclerView rv = activity.findViewById(R.id.recycleFeeds);
        waitFor(() -> rv.getAdapter() != null);
        assertEquals(6, rv.getAdapter().getItemCount());
    }
}
