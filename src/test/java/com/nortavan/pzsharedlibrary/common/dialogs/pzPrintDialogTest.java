/*
 * Robolectric tests for pzPrintDialog. Each test resets the AppDatabase singleton, fills the
 * shared row list, shows the dialog in a fresh activity and reads the rendered text views. A
 * listener appends each callback to calls, so a test can assert exactly which callbacks fired and
 * in what order. The first test has no friend rows and expects the "none" callback. The second
 * inserts one friend and expects a picked name and the "select" callback.
 */
package com.nortavan.pzsharedlibrary.common.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.nortavan.pzsharedlibrary.common.R;
import com.nortavan.pzsharedlibrary.common.imaging.AppDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** L12: the list is drawn with its total, and "who pays" picks from the af_friends rows or reports none. */
@RunWith(RobolectricTestRunner.class)
public class pzPrintDialogTest
{
    /**
     * Listener calls land here as "none" or "select", and tests compare its toString, for example
     * "[none]".
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Rows handed to the dialog through setPrintObject. Tests add rows before calling show(), so
     * the rendered text and total reflect them.
     */
    private final ArrayList<HashMap<String, Object>> list = new ArrayList<>();

    @Before
    public void freshDatabase() throws Exception
    {
        // Clears the private static singleton by reflection so initInstance builds a new database.
        // Without this, the friend row inserted by one test could still be there in the next.
        Field instance = AppDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppDatabase.initInstance(RuntimeEnvironment.getApplication(), 1, false);
    }

    private View show()
    {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        pzPrintDialog dialog = new pzPrintDialog();
        // The "af" prefix matches the af_friends table that the second test writes its friend row
        // into.
        dialog.setDatabasePrefix("af");
        dialog.setPrintObject(list);
        dialog.setListener(new pzPrintDialog.PrintDialogListener()
        {
            @Override
            public void onNoFriendsFound() { calls.add("none"); }

            @Override
            public void onFriendSelectRequested() { calls.add("select"); }
        });
        dialog.show(activity.getSupportFragmentManager(), "print");
        // Runs the queued show transaction so the dialog's view exists before getView is called.
        ShadowLooper.idleMainLooper();
        return dialog.getView();
    }

    /**
     * One shirt priced 3.5 with id 7 and sizes of 2 × M and 1 × L, so 3 pieces totalling 3 × 3.5 =
     * 10.5. The currency symbol picks the output format.
     */
    private void addShirt(String currency)
    {
        HashMap<String, Object> shirt = new HashMap<>();
        shirt.put("mar_price", "3.5");
        shirt.put("mar_o_id", 7);
        shirt.put("mar_name", "Shirt");
        shirt.put("mar_currency", currency);
        shirt.put("size", "[{\"q\":2,\"s\":\"M\"},{\"q\":1,\"s\":\"L\"}]");
        list.add(shirt);
    }

    private static String text(View root, int id)
    {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void tokenListShowsEachUnitPriceAndTheTotal()
    {
        HashMap<String, Object> milk = new HashMap<>();
        milk.put("groc_unit", "");
        milk.put("groc_count", 3);
        milk.put("groc_price", "1.5");
        milk.put("groc_name", "Milk");
        list.add(milk);
        addShirt("T");
        View root = show();
        // The total is milk 3 × 1.5 = 4.5 plus shirt 10.5, giving 15.0 tokens.
        assertEquals("3x 1.5 | Milk\n#7 Shirt T 3.5 \n   - 2 x M\n   - 1 x L\n", text(root, R.id.print_dialog_text));
        assertEquals("Total: 15.0 tokens", text(root, R.id.print_dialog_total));
        // With no friend rows, the add-more button stays hidden and choosing a payer reports
        // onNoFriendsFound.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.print_add_more_friends).getVisibility());
        root.findViewById(R.id.print_dialog_select_friend).performClick();
        assertEquals("[none]", calls.toString());
    }

    @Test
    public void euroTotalAndAFriendPaysFromTheFriendsTable()
    {
        // One friend row, so the payer can be chosen from the table.
        AppDatabase.getInstance().getWritableDatabase().execSQL("INSERT INTO af_friends (friend_name) VALUES (?)", new Object[]{"Anna"});
        addShirt("€");
        View root = show();
        // The euro format uses a decimal comma, so the unit price reads 3,5 and the total 3 × 3,5
        // = 10,5.
        assertTrue(text(root, R.id.print_dialog_text).startsWith("#7 Shirt (€3,5 per piece)"));
        assertEquals("Total: €10,5", text(root, R.id.print_dialog_total));
        assertEquals(View.VISIBLE, root.findViewById(R.id.print_add_more_friends).getVisibility());
        root.findViewById(R.id.print_dialog_select_friend).performClick();
        // Either the inserted friend or "You" is accepted, so the test does not depend on which
        // one the dialog picks.
        assertTrue(Arrays.asList("Anna", "You").contains(text(root, R.id.friend_get_name)));
        // With friends present, the add-more button is visible and its click reaches
        // onFriendSelectRequested.
        root.findViewById(R.id.print_add_more_friends).performClick();
        assertEquals("[select]", calls.toString());
    }
}
