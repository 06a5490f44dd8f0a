/*
 * Shows a printable text list of grocery and market items with a computed total, plus a bottom bar
 * for picking a friend at random from a local friends table. The setters only store values, and
 * onViewCreated reads them once, so they must be called before the view is created. onViewCreated
 * finds the views, hooks up the two buttons, draws the list and decides whether the bottom bar
 * shows. The select-friend button runs onFriendClick, which queries the prefix's friends table.
 * The add-friends button, and a lookup that finds no friends, hand control to the
 * PrintDialogListener.
 */
package com.nortavan.pzsharedlibrary.common.dialogs;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.nortavan.pzsharedlibrary.common.ResourceIds;
import com.nortavan.pzsharedlibrary.common.adapter.CommonUtils;
import com.nortavan.pzsharedlibrary.common.imaging.AppDatabase;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

/**
 * Shows a grocery list as text together with its total price */

public class pzPrintDialog extends DialogFragment {

    /**
     * drawPrintObject expects an ArrayList of HashMap<String, Object> rows here; any other type is
     * not drawn.
     */
    private Object mPrintObject;
    private View mView;
    private TextView printDialogTitleView;
    private TextView printTextView;
    private Button printSelectFriend;
    /**
     * Friends are read from the table named by this prefix followed by "_friends".
     */
    private String mDatabasePrefix = "";
    private RelativeLayout printFriendNameContainer;

    private boolean isDialog = false;
    /**
     * Read in onViewCreated; false removes the bottom toolbar from the layout.
     */
    private boolean isBottomBarVisible = true;
    private String printDialogTitle = null;
    private ImageButton printAddMoreFriends;
    private RelativeLayout printBottomToolbar;
    private TextView printFriendName;
    private boolean dialogClickedYes = false;
    private TextView printTotalPriceText;
    /*
    * Print dialog listener */

    public interface PrintDialogListener {
        void onNoFriendsFound();

        void onFriendSelectRequested();
    }

    private PrintDialogListener mListener;
    private Typeface titleTypeface;

    public void setDatabasePrefix(String prefix) {
        mDatabasePrefix = prefix;
    }

    /**
     * Builds the whole list as one string and the total as a float. A row with a "groc_unit" key
     * is a grocery row; any other row is a market row.
     */
    private void drawPrintObject() {

        if (mPrintObject instanceof ArrayList) {
            Boolean currencyIsEuro = false;
            float totalGroceryPrice = 0;
            // Dutch-locale number format used for euro amounts, which writes a decimal comma: 12.5
            // becomes 12,5.
            NumberFormat numberFormat = NumberFormat.getInstance(new Locale("nl", "NL"));
            Currency currency = Currency.getInstance("EUR");
            numberFormat.setCurrency(currency);
            String printAsString = "";
            for (HashMap<String, Object> groceryItem : (ArrayList<HashMap<String, Object>>) mPrintObject) {
                float itemPrice = 0;
                if (groceryItem.containsKey("groc_unit")) {
                    if (((String) groceryItem.get("groc_unit")).equalsIgnoreCase("")) {
                        // Grocery rows need groc_count as an Integer and groc_price as a numeric
                        // string. Example: count 3, price "1.5", name Milk and an empty unit give
                        // "3x 1.5 | Milk" and add 4.5 to the total. A non-empty unit is appended
                        // in brackets.
                        printAsString = printAsString + String.format("%dx %.01f | %s\n", groceryItem.get("groc_count"),
                                Float.parseFloat((String) groceryItem.get("groc_price")), groceryItem.get("groc_name"));
                    } else
                        printAsString = printAsString + String.format("%dx %.01f | %s (%s)\n", groceryItem.get("groc_count"),
                                Float.parseFloat((String) groceryItem.get("groc_price")), groceryItem.get("groc_name"), groceryItem.get("groc_unit"));
                    itemPrice = ((Integer) groceryItem.get("groc_count")).intValue() * Float.parseFloat((String) groceryItem.get("groc_price")) * 1;
                } else {
                    // Market rows accept the price as a String or a Float, and the id as a String
                    // or any other value turned into text.
                    float marketItemPrice = (groceryItem.get("mar_price") instanceof String) ? Float.parseFloat((String) groceryItem.get("mar_price")) : (Float) groceryItem.get("mar_price");
                    String marketItemID = (groceryItem.get("mar_o_id") instanceof String) ? (String) groceryItem.get("mar_o_id") : String.valueOf(groceryItem.get("mar_o_id"));
                    String marketItemName = (String) groceryItem.get("mar_name");
                    String marketItemCurrency = (String) groceryItem.get("mar_currency");
                    // The flag is not reset inside the loop, so once one market row uses €, every
                    // later market row and the total take the euro format.
                    if (marketItemCurrency.equalsIgnoreCase("€"))
                        currencyIsEuro = true;

                    JsonArray sizeArray;
                    String sizeString = "";

                    // Sizes come either as a parsed JsonArray or as JSON text that is parsed here.
                    if (groceryItem.get("size") instanceof JsonArray)
                        sizeArray = (JsonArray) groceryItem.get("size");
                    else
                        sizeArray = JsonArray.readFrom((String) groceryItem.get("size"));

                    // Each size entry adds a line and q times the unit price. Example: price 12.5
                    // with sizes {q:2,s:M} and {q:1,s:L} adds 37.5 and the lines "- 2 x M" and "-
                    // 1 x L". A row with no sizes adds nothing to the total.
                    if (sizeArray != null && sizeArray.size() > 0) {
                        itemPrice = 0;
                        for (JsonValue value : sizeArray) {
                            JsonObject obj = value.asObject();
                            sizeString = sizeString + String.format("\n   - %d x %s", obj.get("q").asInt(), obj.get("s").asString());
                            itemPrice += obj.get("q").asInt() * marketItemPrice;
                        }
                    }

                    if (currencyIsEuro) {
                        String euroPriceFormat = numberFormat.format(marketItemPrice);
                        try {
                            // The euro line shows the unit price with the per-piece label. If
                            // building it throws, that row is left out of the text but its price
                            // still counts toward the total.
                            printAsString = printAsString + String.format("#%s %s (€%s%s) %s\n", marketItemID, marketItemName, euroPriceFormat, getString(ResourceIds.StringIds.print_per_piece), sizeString);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Other currencies print the symbol as given and the unit price to one
                        // decimal place.
                        printAsString = printAsString + String.format("#%s %s %s %.01f %s\n", marketItemID, marketItemName, marketItemCurrency, marketItemPrice, sizeString);
                    }
                }
                totalGroceryPrice += itemPrice;
            }

            /*
            * Convert total price */

            String totalPriceAsString = getString(ResourceIds.StringIds.print_total_token_text, totalGroceryPrice);

            if (currencyIsEuro) {
                String euroFormat = numberFormat.format(totalGroceryPrice);
                totalPriceAsString = getString(ResourceIds.StringIds.print_total_euro_text, euroFormat);
            }

            SpannableString s = new SpannableString(printAsString);
            printTextView.setText(s);
            printTotalPriceText.setText(totalPriceAsString);
        }
    }

    /**
     * Wired to the add-more-friends button; it only forwards to the listener.
     */
    public void onAddFriendsClick(View view) {
        startFriendSelect();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before onCreateDialog so the frameless full-screen style applies.
        setStyle(STYLE_NO_FRAME, ResourceIds.StyleIds.pzFullScreenDialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().getAttributes().windowAnimations = ResourceIds.StyleIds.pzDialogAnimationUpDown;
        isDialog = true;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(ResourceIds.LayoutIds.dialog_print, container, false);
        return mView;
    }

    public void onFriendClick(View view) {
        // Reads every row of the prefix's friends table and keeps the friend_name column.
        Cursor friendCursor = AppDatabase.getInstance().query(String.format("SELECT * FROM %s_friends", mDatabasePrefix), null);
        if (friendCursor != null && friendCursor.getCount() > 0) {
            ArrayList<String> friendsList = new ArrayList<>();
            while (friendCursor.moveToNext()) {
                HashMap<String, Object> returnMap = CommonUtils.cursorToMap(friendCursor);
                if (returnMap.containsKey("friend_name")) {
                    friendsList.add((String) returnMap.get("friend_name"));
                }
            }
            friendCursor.close();
            // The localized "you" entry is always added, so a table of two friends gives three
            // equally likely choices.
            friendsList.add(getString(ResourceIds.StringIds.print_grocery_friend_you));
            try {
                String friendName = friendsList.get(new Random().nextInt(friendsList.size()));
                printFriendName.setText(friendName);

                // reverse() on a fresh animator runs it backwards, so the container's top margin
                // goes from 70 to 0 pixels over 150 ms.
                ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 70);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int top = (Integer) animation.getAnimatedValue();
                        try {

                            if (printFriendNameContainer.getLayoutParams() != null) {
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) printFriendNameContainer.getLayoutParams();
                                layoutParams.setMargins(0, top, 0, 0);
                                printFriendNameContainer.requestLayout();
                            } else {
                                // Without layout params, new ones are made with a height of 70 dp
                                // converted to pixels for this screen; the margin itself stays in
                                // raw pixels.
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics()));
                                layoutParams.setMargins(0, top, 0, 0);
                                printFriendNameContainer.setLayoutParams(layoutParams);
                                printFriendNameContainer.requestLayout();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                valueAnimator.setDuration(150);
                valueAnimator.reverse();

            } catch (Exception e) {
            }
        } else {
            // An empty or missing result closes any cursor and tells the listener, if one is set.
            if (friendCursor != null)
                friendCursor.close();
            if (mListener != null)
                mListener.onNoFriendsFound();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The full-screen size applies only when the fragment is shown as a dialog; getDialog is
        // null when it is embedded.
        Dialog d = getDialog();
        if (d != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            d.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up on mView, the view returned from onCreateView. The buttons and the
        // toolbar are null-checked, so a layout without them is skipped.
        printDialogTitleView = mView.findViewById(ResourceIds.ViewIds.print_dialog_title);
        printTextView = mView.findViewById(ResourceIds.ViewIds.print_dialog_text);
        printSelectFriend = mView.findViewById(ResourceIds.ViewIds.print_dialog_select_friend);
        printAddMoreFriends = mView.findViewById(ResourceIds.ViewIds.print_add_more_friends);
        printBottomToolbar = mView.findViewById(ResourceIds.ViewIds.share_dialog_toolbar);
        printFriendNameContainer = mView.findViewById(ResourceIds.ViewIds.friend_name_container);
        printFriendName = mView.findViewById(ResourceIds.ViewIds.friend_get_name);
        printTotalPriceText = mView.findViewById(ResourceIds.ViewIds.print_dialog_total);

        if (printSelectFriend != null) {
            printSelectFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFriendClick(v);
                }
            });
        }

        if (printAddMoreFriends != null) {
            printAddMoreFriends.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAddFriendsClick(v);
                }
            });
        }

        /*
        * Render the print object if one was set */

        if (mPrintObject != null) {
            drawPrintObject();
        }

        /*
        * Add custom fonts if available */

        if (titleTypeface != null) {
            printDialogTitleView.setTypeface(titleTypeface);
        }

        // With the bar shown, the add-more-friends button is visible only when the friends table
        // has rows; INVISIBLE keeps its space in the toolbar.
        if (printBottomToolbar != null) {
            if (isBottomBarVisible) {
                Cursor friendsCursor = AppDatabase.getInstance().query(String.format("SELECT * FROM %s_friends", mDatabasePrefix), null);
                if (friendsCursor != null && friendsCursor.getCount() > 0) {
                    printAddMoreFriends.setVisibility(View.VISIBLE);
                } else {
                    printAddMoreFriends.setVisibility(View.INVISIBLE);
                }
                if (friendsCursor != null)
                    friendsCursor.close();
                printBottomToolbar.setVisibility(View.VISIBLE);
            } else
                printBottomToolbar.setVisibility(View.GONE);
        }

        // A null title leaves the layout's own text in place.
        if (printDialogTitle != null)
            printDialogTitleView.setText(printDialogTitle);
    }

    public void setPrintDialogTitle(String printDialogTitle) {
        this.printDialogTitle = printDialogTitle;
    }

    public void setPrintObject(Object printObject) {
        this.mPrintObject = printObject;
    }

    public void setShouldShowBottomBar(boolean shouldShow) {
        this.isBottomBarVisible = shouldShow;
    }

    public void setListener(PrintDialogListener listener) {
        this.mListener = listener;
    }

    public void setTitleTypeface(Typeface typeface) {
        this.titleTypeface = typeface;
    }

    /**
     * Only notifies the listener; nothing happens when none is set.
     */
    public void startFriendSelect() {
        if (mListener != null)
            mListener.onFriendSelectRequested();
    }
}
