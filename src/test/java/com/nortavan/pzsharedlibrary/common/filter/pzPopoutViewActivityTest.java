/*
 * Robolectric tests for the filter popout. pzPopoutViewActivity is started with extras describing
 * the row layout, key-to-view bindings, filters and alignment. The test checks container placement
 * and the list rows, then clicks a row and checks the result intent. The remaining tests drive
 * DataMapAdapter directly. They check that recycled views get their enabled text colour back after
 * disabled rows, that disabled rows still bind text, and that rows naming their own layout get
 * views of that layout.
 */
package com.nortavan.pzsharedlibrary.common.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortavan.airforce.R;
import com.nortavan.pzsharedlibrary.common.adapter.DataMapAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** L5: the filters are listed in the placed container, and the picked entry comes back as the result. */
@RunWith(RobolectricTestRunner.class)
public class pzPopoutViewActivityTest
{
    @Test
    public void returnsThePickedFilter()
    {
        ArrayList<HashMap<String, Object>> filters = new ArrayList<>();
        for (String title : new String[]{"Main stage", "Hangar"})
        {
            HashMap<String, Object> f = new HashMap<>();
            f.put("title", title);
            filters.add(f);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), pzPopoutViewActivity.class);
        // The row layout, the "title" key, the target view text1 and the "string" type together
        // bind each filter's title into text1 of the row.
        intent.putExtra("pzPopoutRowLayout", R.layout.actionsheet_lv_item_1);
        intent.putExtra("pzPopoutFromValues", new String[]{"title"});
        intent.putExtra("pzPopoutToViews", new int[]{android.R.id.text1});
        intent.putExtra("pzPopoutValueTypes", new String[]{"string"});
        intent.putExtra("pzPopoutFilters", filters);
        // RIGHT alignment combined with offset 24 should place the container against the right
        // edge with a 24-pixel margin.
        intent.putExtra("pzPopoutDrawMode", pzPopoutViewActivity.PopoutAlignment.RIGHT);
        intent.putExtra("pzPopoutOffset", 24);
        pzPopoutViewActivity activity = Robolectric.buildActivity(pzPopoutViewActivity.class, intent).setup().get();

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.findViewById(android.R.id.custom).getLayoutParams();
        // End resolves to right in a left-to-right layout.
        assertTrue(params.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT] != 0);
        // Right alignment sets no centring rule, and the offset becomes the right margin.
        assertEquals(0, params.getRules()[RelativeLayout.CENTER_HORIZONTAL]);
        assertEquals(24, params.rightMargin);

        ListView list = activity.findViewById(android.R.id.list);
        // The adapter has one row per filter, and row 1 shows "Hangar".
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Hangar", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());

        // Clicking position 1 finishes the activity with RESULT_OK and returns both the title and
        // the whole filter map.
        list.performItemClick(row, 1, 1);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("Hangar", result.getStringExtra("pzPopoutFilterToTitle"));
        // assertEquals on HashMaps compares entries, so the returned map only has to hold the same
        // key and value.
        assertEquals(filters.get(1), result.getSerializableExtra("pzPopoutFilterToUse"));
    }

    /**
     * The application context shared by the adapter tests.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * adapter() gives every row a layoutID of 0, while the last test gives each row a real layout
     * resource.
     */
    private static HashMap<String, Object> row(String title, int layout)
    {
        HashMap<String, Object> row = new HashMap<>();
        row.put("title", title);
        row.put("layoutID", layout);
        return row;
    }

    /**
     * Three rows with the given value type. disabled lists row positions, so adapter("string", 0,
     * 1) disables "Sold out" and "Cancelled".
     */
    private DataMapAdapter adapter(String type, Integer... disabled)
    {
        ArrayList<HashMap<String, ?>> rows = new ArrayList<>();
        for (String title : new String[]{"Sold out", "Cancelled", "Main stage"})
            rows.add(row(title, 0));
        return new DataMapAdapter(app, rows, R.layout.actionsheet_lv_item_1, new String[]{"title"}, new int[]{android.R.id.text1}, new String[]{type}, new TreeSet<>(Arrays.asList(disabled)));
    }

    /** Binds the three rows into one recycled view; the last row is enabled. */
    private int lastRowTextColour(String type, Integer... disabled)
    {
        DataMapAdapter adapter = adapter(type, disabled);
        View view = null;
        for (int i = 0; i < 3; i++)
            view = adapter.getView(i, view, new ListView(app));
        return ((TextView) view.findViewById(android.R.id.text1)).getCurrentTextColor();
    }

    @Test
    public void anEnabledRowGetsItsTextColourBackAfterTwoDisabledRows()
    {
        // Rows 0 and 1 are disabled and row 2 is not. The colour the disabled rows set must not
        // stay on the reused view.
        assertEquals(Color.WHITE, lastRowTextColour("string", 0, 1));
    }

    @Test
    public void anEnabledHtmlRowGetsItsTextColourBackAfterADisabledRow()
    {
        // The same check holds for the "string-html" type with only row 1 disabled.
        assertEquals(Color.WHITE, lastRowTextColour("string-html", 1));
    }

    @Test
    public void aDisabledRowBindsWithTheDisabledStyleOnAndNoDefaultColour()
    {
        DataMapAdapter adapter = adapter("string", 0);
        // With the default disabled colour off and the disabled style on, a disabled row still
        // binds its title.
        adapter.useDefaultDisabledColor = false;
        adapter.setDisabledStyleEnabled(true);
        View view = adapter.getView(0, null, new ListView(app));
        assertEquals("Sold out", ((TextView) view.findViewById(android.R.id.text1)).getText().toString());
    }

    @Test
    public void rowsNamingTheirOwnLayoutsGetViewsOfThoseLayouts()
    {
        ArrayList<HashMap<String, ?>> rows = new ArrayList<>();
        rows.add(row("Main stage", R.layout.actionsheet_lv_item_1));
        rows.add(row("Hangar", android.R.layout.simple_list_item_2));
        // The default layout is -1, so each row's layoutID decides its view. The two bindings fill
        // text1 and text2 from "title".
        DataMapAdapter adapter = new DataMapAdapter(app, rows, -1, new String[]{"title", "title"}, new int[]{android.R.id.text1, android.R.id.text2}, new String[]{"string", "string"});
        View first = adapter.getView(0, null, new ListView(app));
        // The first row's view comes from a different layout, yet the returned view must contain
        // text2 of simple_list_item_2.
        View second = adapter.getView(1, first, new ListView(app));
        assertEquals("Hangar", ((TextView) second.findViewById(android.R.id.text2)).getText().toString());
    }
}
