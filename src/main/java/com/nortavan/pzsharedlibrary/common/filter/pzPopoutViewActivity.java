/*
 * Shows a list of filter entries inside a popout container, lets the user pick one, and hands the
 * pick back to the caller as an activity result. onCreate reads the layout, row binding,
 * alignment, size and filter list from intent extras, inflates the layout and binds views, then
 * runs a fixed chain: checkViews, then applyLayoutParams, then setupList. Tapping a row stores the
 * picked map and its "title" value, and closePopout packs both into the result Intent and finishes
 * the activity.
 */
package com.nortavan.pzsharedlibrary.common.filter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nortavan.pzsharedlibrary.common.ResourceIds;
import com.nortavan.pzsharedlibrary.common.activities.pzBaseActivity;
import com.nortavan.pzsharedlibrary.common.adapter.DataMapAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class pzPopoutViewActivity extends pzBaseActivity {

    /**
     * Default layout, kept unless the launching Intent carries a "pzPopoutLayout" extra.
     */
    private int layoutId = ResourceIds.LayoutIds.activity_popout;
    private int rowLayout;
    /**
     * rowLayout, fromValues, toViews and valueTypes are passed as they are to DataMapAdapter to
     * build each row.
     */
    private String[] fromValues;
    private int[] toViews;
    private String[] valueTypes;

    private PopoutAlignment drawMode = PopoutAlignment.CENTER;
    private ArrayList filters;
    /**
     * Stays null until a row is tapped, so a closePopout call before any tap puts null for both
     * the filter and the title extras.
     */
    private HashMap selectedFilter = null;
    private String selectedTitle = null;

    /**
     * Zero keeps the container's width from the layout; only a positive value overrides it.
     */
    private int width = 0;
    /**
     * Used as the left margin in LEFT mode and the right margin in RIGHT mode; CENTER ignores it.
     */
    private int offset = 0;

    @BindView(android.R.id.list)
    ListView mListView;

    @BindView(android.R.id.custom)
    ViewGroup mPopoutContainer;

    /**
     * Fails fast with a message naming the required view ids, then continues the setup chain
     * through applyLayoutParams and setupList.
     */
    private void checkViews() {
        if (mListView == null) {
            throw new NullPointerException("Layout needs to contain a listView with id: android.R.id.list");
        }
        if (mPopoutContainer == null) {
            throw new NullPointerException("Layout needs to contain a listView with id: android.R.id.custom, this will act as the container.");
        }

        applyLayoutParams();
    }

    private void applyLayoutParams(){
        // The cast requires the container's parent to be a RelativeLayout; any other parent throws
        // ClassCastException here.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPopoutContainer.getLayoutParams();

        if (width > 0) {
            params.width = width;
        }

        // Rules are added to the container's existing params. LEFT and RIGHT first remove
        // CENTER_HORIZONTAL because the layout may already set it. For example, RIGHT with offset
        // 24 aligns the container to the parent's end with a 24 px right margin.
        if (drawMode == PopoutAlignment.CENTER) {
            try {
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            } catch (Exception e) {

            }
        } else if (drawMode == PopoutAlignment.LEFT) {
            try {
                // Any exception from removing the rule is ignored, so the alignment still gets
                // applied.
                params.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            } catch (Exception e) {

            }
            params.addRule(RelativeLayout.ALIGN_PARENT_START);
            params.leftMargin = offset;
        } else if (drawMode == PopoutAlignment.RIGHT) {
            try {
                params.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            } catch (Exception e) {

            }
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
            params.rightMargin = offset;
        }

        // The params are set again and a layout is requested so the new width, rules and margins
        // take effect.
        mPopoutContainer.setLayoutParams(params);
        mPopoutContainer.requestLayout();

        // The list is filled only after the container has been placed.
        setupList();
    }


    private void setupList() {
        // filters comes only from the "pzPopoutFilters" extra; without it, onCreate ends with this
        // exception.
        if (filters == null) {
            throw new NullPointerException("Need to set filter to continue");
        }

        // The first call creates the adapter and the click listener. Any later call reuses the
        // adapter and only swaps its data.
        if (mListView.getAdapter() == null) {
            DataMapAdapter adapter = new DataMapAdapter(this, filters, rowLayout, fromValues, toViews,valueTypes);
            mListView.setAdapter(adapter);

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Each item must be a HashMap. String.valueOf turns a missing "title" into the
                    // text "null" rather than a null reference.
                    final HashMap selItem = (HashMap) parent.getAdapter().getItem(position);
                    selectedFilter = selItem;
                    selectedTitle = String.valueOf(selItem.get("title"));

                    closePopout(null);
                }
            });

        } else {
            ((DataMapAdapter) mListView.getAdapter()).setData(filters, null, true);
        }
    }

    /**
     * Always reports RESULT_OK, including when nothing was picked. The fixed 987 travels as an
     * extra, separate from the request code used to launch this activity.
     */
    public void closePopout(View view) {
        final Intent data = new Intent();
        data.putExtra("pzPopoutFilterToUse", selectedFilter);
        data.putExtra("pzPopoutFilterToTitle", selectedTitle);
        data.putExtra("requestCode", 987);
        setResult(RESULT_OK, data);

        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Each extra is read only when present, so absent keys keep the field defaults above. The
        // launching Intent must carry an extras Bundle, since b is used without a null check.
        if (getIntent() != null) {
            Bundle b = getIntent().getExtras();

            if (b.containsKey("pzPopoutLayout")) {
                layoutId = b.getInt("pzPopoutLayout");
            }
            if (b.containsKey("pzPopoutRowLayout")) {
                rowLayout = b.getInt("pzPopoutRowLayout");
            }
            if (b.containsKey("pzPopoutFromValues")) {
                fromValues = b.getStringArray("pzPopoutFromValues");
            }
            if (b.containsKey("pzPopoutToViews")) {
                toViews = b.getIntArray("pzPopoutToViews");
            }
            if (b.containsKey("pzPopoutValueTypes")) {
                valueTypes = b.getStringArray("pzPopoutValueTypes");
            }
            if (b.containsKey("pzPopoutDrawMode")) {
                drawMode = (PopoutAlignment) b.getSerializable("pzPopoutDrawMode");
            }
            if (b.containsKey("pzPopoutFilters")) {
                filters = (ArrayList) b.getSerializable("pzPopoutFilters");
            }
            if (b.containsKey("pzPopoutWidth")) {
                width = b.getInt("pzPopoutWidth");
            }
            if (b.containsKey("pzPopoutOffset")) {
                offset = b.getInt("pzPopoutOffset");
            }
        }

        // Order matters: the content view must exist before ButterKnife binds, and the fields must
        // be bound before checkViews reads them.
        setContentView(layoutId);
        ButterKnife.bind(this);
        checkViews();


    }

    public enum PopoutAlignment {
        LEFT,
        CENTER,
        RIGHT
    }
}
