/*
 * Builds the wishlist screen from MerchandiseBasket: one block per basket entry with its
 * upper-case title and article number, a row per size with quantity, line price and a remove
 * control, and a euro total. setupView clears and rebuilds every view each time it runs.
 * removeItem changes the basket and calls setupView again, and an empty basket pops this fragment
 * off the back stack. Unit prices come from active af_merchandise rows read through AppDatabase.
 */
package com.nortavan.airforce.merchandise;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.eclipsesource.json.JsonObject;
import com.nortavan.airforce.R;
import com.nortavan.pzsharedlibrary.common.adapter.CommonUtils;
import com.nortavan.pzsharedlibrary.common.imaging.AppDatabase;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;

public class afMerchandisePrintFragment extends Fragment {

    @BindView(R.id.wishlist_container)
    LinearLayout mWishlistContainer;
    @BindView(R.id.wishlist_total)
    TextView mWishListTotalTextView;

    public static Fragment newInstance(int merchOId) {
        Bundle args = new Bundle();
        // Stored as "uniqueId" but not read by this class, which builds its content from the
        // basket alone.
        args.putInt("uniqueId", merchOId);

        Fragment fragment = new afMerchandisePrintFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Removes one size of one item and then rebuilds the whole list. Removing the last entry
     * empties the basket, and the rebuild then pops this screen.
     */
    private void removeItem(String merchOId, String merchSize) {
        MerchandiseBasket.getInstance().remove(merchOId, merchSize);
        setupView();
    }

    private void setupView() {
        // Remove all children from parent
        mWishlistContainer.removeAllViews();

        // Get serialized data
        JsonObject basket = MerchandiseBasket.getInstance().getBasket();

        // Check size and return
        if (basket.size() == 0) {
            // The fragment leaves the screen when the basket is empty, and the return skips the
            // total label.
            if (getFragmentManager() != null)
                getFragmentManager().popBackStack();
            return;
        }

        // Costs are summed as floats and only rounded to two decimals when formatted.
        float totalCost = 0.0f;

        // Format price
        NumberFormat formatter = NumberFormat.getCurrencyInstance(new Locale("nl", "NL"));
        formatter.setCurrency(Currency.getInstance("EUR"));
        formatter.setMaximumFractionDigits(2);

        // The basket is read as merch id mapped to an object of size to quantity, for example
        // {"12":{"M":"2"}}.
        for (JsonObject.Member entry : basket) {
            // Query
            String merchId = entry.getName();
            com.eclipsesource.json.JsonValue items = entry.getValue();

            // Get associated merch item
            Cursor cursor =
                    AppDatabase.getInstance().query("SELECT * FROM af_merchandise " +
                            "WHERE merch_o_id = ? AND merch_active = 1", new String[]{merchId});

            // If several active rows share the id, moveToLast picks the last one, and the cursor
            // is closed right after conversion.
            cursor.moveToLast();
            HashMap item = CommonUtils.cursorToMap(cursor);
            cursor.close();

            // A basket id with no active row is left out; the other entries and the total are
            // still shown.
            if (item == null)
                continue;

            // A row with no merch_price column counts at 0, and a non-numeric price makes
            // parseFloat throw. An entry whose value is not a JSON object gets no view and adds
            // nothing to the total.
            float unitPrice = 0.0f;

            if (item.containsKey("merch_price"))
                unitPrice = Float.parseFloat(String.valueOf(item.get("merch_price")));

            // Create unique entry
            if (items.isObject()) {
                // Get size objects
                JsonObject itemObject = items.asObject();

                // Create ListView style view
                View listItem = View.inflate(getActivity(), R.layout.lv_merch_print_item, null);

                TextView merchTitleTextView = (TextView)
                        listItem.findViewById(R.id.merch_print_title);
                TextView merchUidTextView = (TextView)
                        listItem.findViewById(R.id.merch_print_art_no);
                LinearLayout sizeContainer = (LinearLayout)
                        listItem.findViewById(R.id.merch_qty);

                merchTitleTextView.setText(((String) item.get("merch_title")).toUpperCase());
                // Formatting with %s shows a missing merch_u_id as the text "null" instead of
                // failing.
                merchUidTextView.setText(String.format("%s", item.get("merch_u_id")));

                // Subtotal of this item's sizes, which is added to totalCost once its loop ends.
                float totalValue = 0.0f;

                for (JsonObject.Member itemEntry : itemObject) {
                    String itemSize = itemEntry.getName();
                    com.eclipsesource.json.JsonValue itemQuantity = itemEntry.getValue();

                    // Create ListView style view
                    View sizeItem = View.inflate(getActivity(), R.layout.lv_merch_size_item, null);

                    TextView sizeLabelTextView = (TextView)
                            sizeItem.findViewById(android.R.id.text1);
                    TextView quantityLabelTextView = (TextView)
                            sizeItem.findViewById(android.R.id.text2);
                    TextView sizePriceTextView = (TextView)
                            sizeItem.findViewById(R.id.merch_size_price);

                    // Set size label
                    sizeLabelTextView.setText(itemSize);

                    // The quantity stays 0 unless it is a number or a numeric string, and "2" is
                    // parsed with Integer.parseInt.
                    int itemQuantityValue = 0;

                    // Set value
                    if (itemQuantity.isString())
                        itemQuantityValue = Integer.parseInt(itemQuantity.asString());
                    else if (itemQuantity.isNumber())
                        itemQuantityValue = itemQuantity.asInt();

                    // Set quantity and price
                    quantityLabelTextView.setText(String.valueOf(itemQuantityValue));

                    // For example, quantity 2 at unit price 19.95 gives 39.9, shown as 39,90 with
                    // a euro sign.
                    float total = itemQuantityValue * unitPrice;
                    sizePriceTextView.setText(formatter.format(total));

                    // And sum total
                    totalValue += total;

                    // The lambda captures this row's size and merch_o_id, so it removes only that
                    // size of that item.
                    sizeItem.findViewById(R.id.merch_remove)
                            .setOnClickListener((view) ->
                                    removeItem(String.format("%s", item.get("merch_o_id")),
                                            itemSize));

                    // Add to view
                    sizeContainer.addView(sizeItem);
                }

                totalCost += totalValue;

                // Add to view
                mWishlistContainer.addView(listItem);
            }
        }

        // Update label
        mWishListTotalTextView.setText(formatter.format(totalCost));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_merchandise_print, container, false);

        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has bound mWishlistContainer and mWishListTotalTextView, which
        // setupView needs.
        setupView();
    }
}
