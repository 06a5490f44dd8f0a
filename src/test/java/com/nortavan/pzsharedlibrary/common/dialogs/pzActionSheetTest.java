/*
 * Builds pzActionSheet list sheets over a list of item maps and checks how CheckableListAdapter
 * binds rows and how a tap reaches the listener. Each item is a HashMap keyed by the adapter's
 * constants. Title and id are always set, and single tests add colour, background, row layout or
 * checkbox keys. Sheets are shown through the activity's fragment manager, and the looper is idled
 * so the dialog and its ListView exist before use. Some tests skip the sheet and bind rows
 * straight from a new adapter.
 */
package com.nortavan.pzsharedlibrary.common.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nortavan.airforce.R;
import com.nortavan.pzsharedlibrary.common.adapter.CheckableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** L8: the sheet as pzMainActivity (plain list) and pzSYEActivity (rows styled as buttons) open it. */
@RunWith(RobolectricTestRunner.class)
public class pzActionSheetTest
{
    /**
     * JUnit makes a new test instance for each test, so every test gets its own activity, item
     * list and capture fields.
     */
    private final AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
    private final ArrayList<HashMap<String, Object>> items = new ArrayList<>();
    private final HashMap<String, Object> picked = new HashMap<>();
    /**
     * -5 is a starting value that no tap in these tests passes, so a listener that never ran shows
     * up as a mismatch.
     */
    private long pickedId = -5;

    /**
     * Appends an item map with the title and id keys set. Tests add further keys afterwards
     * through items.get.
     */
    private void add(String title, int id)
    {
        HashMap<String, Object> data = new HashMap<>();
        data.put(CheckableListAdapter.stringKey, title);
        data.put(CheckableListAdapter.idKey, id);
        items.add(data);
    }

    private ListView show()
    {
        // The listener dismisses the sheet before recording, so the tests can check both the
        // choice and that the sheet is gone.
        pzActionSheet sheet = pzActionSheet.newListInstance(0, R.layout.dialog_bottomsheet_alt, items, R.layout.actionsheet_lv_item_1, new ItemClickListener()
        {
            @Override
            public void onItemClick(pzActionSheet s, HashMap<String, Object> data, View view, long id)
            {
                s.dismiss();
                picked.putAll(data);
                pickedId = id;
            }
        });
        return show(sheet);
    }

    /**
     * Shows the sheet under the tag pzActionSheet and idles the looper so the dialog view is
     * built. The rows live in the ListView with android.R.id.list.
     */
    private ListView show(pzActionSheet sheet)
    {
        sheet.show(activity.getSupportFragmentManager(), "pzActionSheet");
        ShadowLooper.idleMainLooper();
        return sheet.getDialog().findViewById(android.R.id.list);
    }

    @Test
    public void listEntryTapReachesTheListener()
    {
        add("Take Photo", 0);
        add("Select From Library", 1);
        ListView list = show();
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Select From Library", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        // Position 1 and id 1 match the second item. The id the listener receives is the one
        // passed here.
        list.performItemClick(row, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("Select From Library", picked.get(CheckableListAdapter.stringKey));
        assertEquals(1, pickedId);
        // After the listener's dismiss and an idle, the fragment is no longer found under its tag.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("pzActionSheet") == null);
    }

    @Test
    public void buttonRowsTakeTheirColoursAndBackground()
    {
        add("Instagram", 3);
        items.get(0).put(CheckableListAdapter.textColorKey, Color.BLACK);
        // Colour and background come from the item map. The drawable is a state list, which the
        // row keeps as its background.
        items.get(0).put(CheckableListAdapter.backgroundKey, ContextCompat.getDrawable(activity, R.drawable.sl_default_btn));
        add("Cancel", -1);
        items.get(1).put(CheckableListAdapter.textColorKey, Color.RED);
        items.get(1).put(CheckableListAdapter.backgroundKey, ContextCompat.getDrawable(activity, R.drawable.sl_cancel_btn));
        ListView list = show();
        View cancel = list.getAdapter().getView(1, null, list);
        assertEquals(Color.RED, ((TextView) cancel.findViewById(android.R.id.text1)).getCurrentTextColor());
        // The background goes on the child with android.R.id.background, not on the row root.
        assertTrue(cancel.findViewById(android.R.id.background).getBackground() instanceof StateListDrawable);
        // No idle is needed here, because the listener runs during performItemClick.
        list.performItemClick(cancel, 1, 1);
        assertEquals(-1, picked.get(CheckableListAdapter.idKey));
        assertFalse(picked.isEmpty());
    }

    /**
     * Binds one row with a fresh adapter and a throwaway ListView parent, optionally reusing a
     * given row as a list does when recycling.
     */
    private View bind(int rowLayout, int position, View recycled)
    {
        return new CheckableListAdapter(activity, rowLayout, items).getView(position, recycled, new ListView(activity));
    }

    @Test
    public void aRecycledRowTakesTheLayoutItsRowNames()
    {
        add("Take Photo", 0);
        add("Select From Library", 1);
        items.get(1).put(CheckableListAdapter.layoutKey, android.R.layout.simple_list_item_2);
        View first = bind(R.layout.actionsheet_lv_item_1, 0, null);
        // Row 1 names simple_list_item_2 through layoutKey. Reusing row 0's view must still give a
        // view that has text2, not the first layout.
        assertTrue(bind(R.layout.actionsheet_lv_item_1, 1, first).findViewById(android.R.id.text2) != null);
    }

    @Test
    public void aPlainListItemBindsARowWithABackground()
    {
        add("Take Photo", 0);
        items.get(0).put(CheckableListAdapter.backgroundKey, new ColorDrawable(Color.RED));
        // simple_list_item_1 is the row layout while a background is set, and binding must still
        // put the title in text1.
        View row = bind(android.R.layout.simple_list_item_1, 0, null);
        assertEquals("Take Photo", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
    }

    @Test
    public void aCancelRowMayNameItsCheckboxByANumericString()
    {
        add("Cancel", -1);
        // The checkbox id is given as a numeric string instead of an int, and binding must still
        // succeed.
        items.get(0).put(CheckableListAdapter.checkboxIdKey, String.valueOf(android.R.id.checkbox));
        View row = bind(R.layout.actionsheet_lv_item_1, 0, null);
        assertEquals("Cancel", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
    }

    @Test
    public void aLaterSheetWithAnExtendedListenerGetsItsOwnClicks()
    {
        add("Take Photo", 0);
        // A first sheet is left showing under the same tag. The second sheet must still route its
        // own taps.
        show();
        // The lambda stores the id under extended, so the stored value proves which listener ran.
        ExtendedItemClickListener extended = (s, data, view, id) -> picked.put("extended", id);
        ListView list = show(pzActionSheet.newListInstance(0, R.layout.dialog_bottomsheet_alt, items, R.layout.actionsheet_lv_item_1, extended));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The id arrives as a long, hence 0L.
        assertEquals(0L, picked.get("extended"));
    }
}
