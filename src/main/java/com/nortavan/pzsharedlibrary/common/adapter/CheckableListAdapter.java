/*
 * Binds a list of per-row attribute maps to row views, one HashMap per row keyed by the public key
 * constants below. getView reuses a recycled row only when its tag holds the same layout id. It
 * then applies the text, background, text color, typeface and checkbox state that the map
 * supplies. It records checked positions in selectedPositions and finally hands the finished row
 * to an optional RowBoundListener.
 */
package com.nortavan.pzsharedlibrary.common.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

public class CheckableListAdapter extends ArrayAdapter {

    public interface RowBoundListener {
        void onRowBound(View rowView, Integer position, ArrayList rowData);
    }

    /**
     * Map keys a row's HashMap may hold; getView reads only the keys present and skips or defaults
     * the rest, and backgroundKey and layoutKey hold either drawables or resource ids.
     */
    public static String backgroundKey = "background";
    public static String textColorKey = "textColor";
    public static String typefaceKey = "typeface";
    public static String idKey = "id";
    public static String checkboxIdKey = "checkbox_view_id";
    public static String cancelKey = "cancel";
    public static String disabledKey = "disabled";
    public static String preselectedKey = "preselected";
    public static String stringKey = "string";
    public static String textSizeKey = "textSize";
    public static String layoutKey = "layout";
    public static String rightMarginKey = "rightMargin";

    /**
     * Initial value is replaced by the constructor's resource argument; it is used for any row
     * whose map has no layoutKey entry.
     */
    private int defaultLayout = android.R.layout.simple_list_item_1;
    private Context context;
    private ArrayList<HashMap<String,Object>> data;

    /**
     * A TreeSet keeps positions sorted and free of duplicates; it is changed only inside getView,
     * so it reflects just the rows that have been bound so far.
     */
    private TreeSet<Integer> selectedPositions = new TreeSet<Integer>();

    private RowBoundListener listener = null;

    public CheckableListAdapter(Context ctx, int resource, ArrayList<HashMap<String,Object>>  d) {
        this(ctx, resource, d, null);
    }

    public CheckableListAdapter(Context ctx, int resource,
                                ArrayList<HashMap<String,Object>> d, RowBoundListener listener) {
        super(ctx, resource, d);
        context = ctx;
        data = d;
        defaultLayout = resource;
        this.listener = listener;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which move when rows are added or removed.
        return false;
    }

    /**
     * Positions map straight onto the backing list, so an out-of-range position throws from
     * ArrayList.get.
     */
    public HashMap<String, Object> getItemMap(int position) {
        return data.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getItemMap(position);
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        HashMap<String, Object> map = getItemMap(position);
        Integer layout;

        // assign the view we are converting to a local variable
        View v = row;

        // A recycled row inflated from another layout is not reused.
        Object rowLayout = ( map != null && map.containsKey(layoutKey) ) ? map.get(layoutKey) : defaultLayout;
        if (v != null && !rowLayout.equals(v.getTag())) {
            v = null;
        }

        // first check to see if the view is null. if so, we have to inflate it.
        if (v == null) {

            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The row's tag keeps the layout it was inflated with.
            if( map != null && map.containsKey(layoutKey) ) {
                layout = (Integer) map.get(layoutKey);
            } else {
                layout = defaultLayout;
            }
            // With a null parent the layout's root layout params are not applied, so row sizing
            // comes from the list itself.
            v = li.inflate(layout, null);
            v.setTag(layout);
        }

        if( map != null && v != null ) {
            // Text goes to android.R.id.text1 and the background to android.R.id.background, when
            // the row has one.
            TextView textView = (TextView) v.findViewById(android.R.id.text1);
            View backgroundView = v.findViewById(android.R.id.background);
            if( textView != null ) {
                textView.setText((String) map.get(stringKey));
            }

            Drawable bg;

            // Drawable values are set directly; any other value is cast to Integer, tried first as
            // a resource id and, if that throws, as a color value.
            if( map.get(backgroundKey) != null && backgroundView != null ) {
                if (map.get(backgroundKey) instanceof StateListDrawable) {
                    bg = (StateListDrawable) map.get(backgroundKey);
                    backgroundView.setBackground(bg);
                } else if (map.get(backgroundKey) instanceof ColorDrawable) {
                    bg = (ColorDrawable) map.get(backgroundKey);
                    backgroundView.setBackground(bg);
                } else if (map.get(backgroundKey) instanceof GradientDrawable) {
                    bg = (GradientDrawable) map.get(backgroundKey);
                    backgroundView.setBackground(bg);
                } else {
                    Integer resId = (Integer) map.get(backgroundKey);
                    try {
                        backgroundView.setBackgroundResource(resId);
                    } catch (Exception e) {
                        try {
                            backgroundView.setBackgroundColor(resId);
                        } catch (Exception ee) {
                        }
                    }
                }
            }

            if( textView != null ) {
                // The instanceof checks mean a value of the wrong type is ignored rather than
                // failing the bind.
                if( map.get(textColorKey) != null && map.get(textColorKey) instanceof Integer ) {
                    textView.setTextColor((Integer) map.get(textColorKey));
                }
                if( map.get(typefaceKey) != null && map.get(typefaceKey) instanceof Typeface ){
                    textView.setTypeface((Typeface)map.get(typefaceKey));
                }
            }

            // The checkbox view, named by an Integer or a numeric String id.
            View checkbox = ( map.get(checkboxIdKey) != null ) ? v.findViewById(Integer.parseInt(String.valueOf(map.get(checkboxIdKey)))) : null;

            // A negative Integer id marks a row that never shows a checkbox, for example id -1
            // hides it regardless of the other keys.
            if( map.get(idKey) != null && map.get(idKey) instanceof Integer &&
                    ((Integer)map.get(idKey)).intValue() < 0 ) {
                if( checkbox != null ) {
                    checkbox.setVisibility(View.GONE);
                }
            } else if( checkbox != null ) {
                Integer checkboxviewid = 0;
                if( map.get(checkboxIdKey) instanceof Integer ) {
                    checkboxviewid = (Integer) map.get(checkboxIdKey);
                } else {
                    checkboxviewid = Integer.parseInt((String) map.get(checkboxIdKey));
                }

                // The checkbox is shown only for a positive view id and when cancelKey is absent;
                // the mere presence of cancelKey hides it, whatever its value.
                if( checkboxviewid > 0
                        && !map.containsKey(cancelKey) ){
                    CheckBox cb = (CheckBox) v.findViewById(checkboxviewid);
                    cb.setVisibility(View.VISIBLE);
                    // A Boolean disabled value decides both the box's checked state and whether
                    // this position is in selectedPositions: true adds it and checks, false
                    // removes it and unchecks.
                    if( map.get(disabledKey) != null && map.get(disabledKey) instanceof Boolean ) {
                        if( ((Boolean)map.get(disabledKey)).booleanValue() ) {
                            selectedPositions.add(position);
                            cb.setChecked(Boolean.TRUE);
                        } else {
                            selectedPositions.remove(position);
                            cb.setChecked(Boolean.FALSE);
                        }
                    }
                } else {
                    //hide check box
                    ((CheckBox) v.findViewById(checkboxviewid)).setVisibility(View.GONE);
                }
                // This block runs after the one above, so preselectedKey sets the box's final
                // checked state and a missing value leaves it unchecked, while selectedPositions
                // keeps what the disabled branch recorded.
                CheckBox cb = (CheckBox) v.findViewById(checkboxviewid);
                if( map.get(preselectedKey) != null && map.get(preselectedKey) instanceof Boolean ) {
                    cb.setChecked(((Boolean)map.get(preselectedKey)).booleanValue());
                } else {
                    cb.setChecked(Boolean.FALSE);
                }
            }
        }

        // The listener receives the whole data list rather than only this row's map, so it can
        // look at neighbouring rows.
        if( listener != null ) {
            listener.onRowBound(v, position, data);
        }
        return v;

    }

}
