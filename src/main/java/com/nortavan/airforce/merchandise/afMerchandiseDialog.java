/*
 * Lets the user pick a size and a quantity for one merchandise item. newInstance stores the item
 * id and its sizes as JSON text in the arguments. onCreateView parses the sizes back into a
 * spinner and limits the quantity picker to 1 to 10. The done button passes the current size and
 * quantity to the listener given through setOnDoneListener.
 */
package com.nortavan.airforce.merchandise;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.NumberPicker;
import android.widget.Spinner;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonValue;
import com.nortavan.airforce.R;

import java.util.ArrayList;

/**
 * Asks for a size, out of the item's merch_size list, and a quantity. The done button hands both
 * to the OnDoneListener, which dismisses the dialog.
 */
public class afMerchandiseDialog extends DialogFragment {

    /**
     * This is not part of the arguments, so after the dialog is recreated it stays null until the
     * caller sets it again. Until then, taps on done do nothing.
     */
    private OnDoneListener mOnDoneListener;

    /**
     * The sizes are kept in the arguments as JSON text, so they survive the dialog being
     * recreated.
     */
    public static afMerchandiseDialog newInstance(Integer merchId, JsonArray sizes) {
        Bundle args = new Bundle();
        // A null merchId throws here when it is unboxed for putInt.
        args.putInt("uniqueId", merchId);
        args.putString("sizes", sizes.toString());

        afMerchandiseDialog dialog = new afMerchandiseDialog();
        dialog.setArguments(args);

        return dialog;
    }

    public void setOnDoneListener(OnDoneListener listener) {
        mOnDoneListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_merchandise, container, false);

        final Spinner sizeSpinner = (Spinner) view.findViewById(R.id.merch_dialog_size);
        final NumberPicker quantityPicker = (NumberPicker) view.findViewById(R.id.merch_dialog_quantity);

        ArrayList<String> sizes = new ArrayList<>();
        // Each entry must be a JSON string, for example ["S","M","L"], because asString fails on
        // any other value.
        for (JsonValue size : Json.parse(getArguments().getString("sizes")).asArray()) {
            sizes.add(size.asString());
        }

        ArrayAdapter<String> sizeAdapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, sizes);
        sizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sizeSpinner.setAdapter(sizeAdapter);

        // The range is 1 to 10 and starts at 1, so the reported quantity is never 0.
        quantityPicker.setMinValue(1);
        quantityPicker.setMaxValue(10);
        quantityPicker.setValue(1);

        view.findViewById(R.id.merch_dialog_done).setOnClickListener((v) -> {
            // The listener is read at click time, so one set after onCreateView still receives the
            // tap.
            if (mOnDoneListener != null) {
                // With an empty size list, the spinner has no selection and size arrives as null.
                mOnDoneListener.onDone(this, (String) sizeSpinner.getSelectedItem(),
                        quantityPicker.getValue());
            }
        });

        return view;
    }

    public interface OnDoneListener {
        void onDone(afMerchandiseDialog dialog, String size, int quantity);
    }
}
