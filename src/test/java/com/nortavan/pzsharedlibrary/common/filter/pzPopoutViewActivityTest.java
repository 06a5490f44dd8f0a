package com.nortavan.pzsharedlibrary.common.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortavan.airforce.R;

import java.util.ArrayList;
import java.util.HashMap;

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
        intent.putExtra("pzPopoutRowLayout", R.layout.actionsheet_lv_item_1);
        intent.putExtra("pzPopoutFromValues", new String[]{"title"});
        intent.putExtra("pzPopoutToViews", new int[]{android.R.id.text1});
        intent.putExtra("pzPopoutValueTypes", new String[]{"string"});
        intent.putExtra("pzPopoutFilters", filters);
        intent.putExtra("pzPopoutDrawMode", pzPopoutViewActivity.PopoutAlignment.RIGHT);
        intent.putExtra("pzPopoutOffset", 24);
        pzPopoutViewActivity activity = Robolectric.buildActivity(pzPopoutViewActivity.class, intent).setup().get();

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.findViewById(android.R.id.custom).getLayoutParams();
        // End resolves to right in a left-to-right layout.
        assertTrue(params.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT] != 0);
        assertEquals(0, params.getRules()[RelativeLayout.CENTER_HORIZONTAL]);
        assertEquals(24, params.rightMargin);

        ListView list = activity.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Hangar", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());

        list.performItemClick(row, 1, 1);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("Hangar", result.getStringExtra("pzPopoutFilterToTitle"));
        assertEquals(filters.get(1), result.getSerializableExtra("pzPopoutFilterToUse"));
    }
}
