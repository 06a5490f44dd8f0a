/*
 * Shows the active areas from the local database as a vertical list of tappable images, and opens
 * an artist list for the area that is tapped. onViewCreated starts a QueryTask for the af_areas
 * rows. Its completion callback unpacks result "res1", flattens embedded JSON through CommonUtils
 * and inflates one row per area into mScrollGroup. Each row's image carries a tag made of the area
 * id and the list index, which onClick splits apart again to push afArtistFragment and the area
 * name onto the main activity. mAreaList is shared between row building and the click handler.
 */
package com.nortavan.airforce.lineup;

import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nortavan.airforce.R;
import com.nortavan.airforce.pzMainActivity;
import com.nortavan.pzsharedlibrary.common.adapter.CommonUtils;
import com.nortavan.pzsharedlibrary.common.adapter.QueryTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class afAreaFragment extends Fragment implements View.OnClickListener, QueryTask.QueryTaskListener {
    @BindView(R.id.area_item_container)
    ViewGroup mScrollGroup;
    /**
     * Rows from the area query, each a HashMap keyed by column name such as area_o_id and
     * area_name; it stays null until onAsyncTaskCompleted stores a result.
     */
    private ArrayList mAreaList;

    /**
     * Returns a new instance of this fragment
     */
    public static Fragment newInstance(Integer pageNumber) {
        // The page number is stored under uniqueId in the arguments so it survives fragment
        // recreation; nothing in this class reads it back.
        Fragment fragment = new afAreaFragment();
        Bundle args = new Bundle();
        args.putInt("uniqueId", pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    private void setupScrollListView() {
        // mScrollGroup is only set once onCreateView has bound the layout; while it is null, no
        // rows are added.
        if (mScrollGroup != null) {
            // index follows the position in mAreaList, so the second part of each tag can be used
            // directly as a get() index in onClick.
            int index = 0;
            for (Object areaItem : mAreaList) {
                HashMap areaMap = (HashMap) areaItem;

                // Setup view for list item
                View v = View.inflate(getActivity(), R.layout.listview_area_item, null);

                LinearLayout.LayoutParams marginParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                marginParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        0,
                        getResources().getDisplayMetrics()
                );

                // Setup display view
                AppCompatImageView backgroundView = (AppCompatImageView) v.findViewById(R.id.background_holder);

                // Save area id and list index in tag so we know which area item was tapped, for click listener
                backgroundView.setTag(String.format(Locale.US, "%s.%d", areaMap.get("area_o_id"), index));

                // Looks up a drawable named sl_area_ plus the area id, e.g. id 4 gives sl_area_4;
                // getIdentifier returns 0 when no such resource exists, and the row then falls
                // back to sl_area_1.
                int areaDrawableId = getResources().getIdentifier(String.format("sl_area_%s", areaMap.get("area_o_id")), "drawable", getActivity().getPackageName());
                if(areaDrawableId == 0){
                    areaDrawableId = getResources().getIdentifier("sl_area_1", "drawable", getActivity().getPackageName());
                }
                // The cast requires the resource to be a selector drawable; if ContextCompat
                // returns null, the image view keeps whatever the layout set.
                StateListDrawable areaDrawable = (StateListDrawable) ContextCompat.getDrawable(getActivity(), areaDrawableId);
                if (areaDrawable != null) {
                    backgroundView.setImageDrawable(areaDrawable);
                }

                // Setup and attach Listener
                backgroundView.setOnClickListener(this);

                // Only the last row hides its optional view with id android.R.id.custom, e.g. with
                // 5 areas only index 4 matches; rows without that view are left as they are.
                if (index == mAreaList.size() - 1) {
                    if (v.findViewById(android.R.id.custom) != null) {
                        v.findViewById(android.R.id.custom).setVisibility(View.GONE);

                    }
                }

                mScrollGroup.addView(v);

                index++;
            }
        }
    }

    @Override
    public void onAsyncTaskStarting() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onAsyncTaskCompleted(boolean success, Object result) {
        // A failed query is ignored and leaves the container without rows.
        if (success) {
            HashMap results = (HashMap) result;
            // The key res1 matches the res value given to the query in onViewCreated.
            if (results.get("res1") != null) {
                mAreaList = (ArrayList) results.get("res1");
                // parseEmbeddedJson may return null, and the next check then skips building rows.
                mAreaList = CommonUtils.parseEmbeddedJson(mAreaList);

                if (mAreaList != null) {
                    setupScrollListView();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Tags look like an area id, a dot and an index, e.g. "12.3" splits into area id 12 and
        // list index 3; the area id must be a plain integer for parseInt to succeed.
        String tagData = (String) v.getTag();
        String[] split = tagData.split("\\.");
        Integer areaId = Integer.parseInt(split[0]);
        Integer listIndex = Integer.parseInt(split[1]);
        HashMap area = (HashMap) mAreaList.get(listIndex);

        // The area id is passed both as the page number and as the area to open.
        Fragment newFragment = afArtistFragment.newInstance(areaId,areaId);
        if (newFragment != null && getFragmentManager() != null) {
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.slide_in, R.anim.slide_out)
                    .replace(R.id.container, newFragment, "afArtistFragment")
                    .addToBackStack("afArtistFragment")
                    .commit();

            // The activity cast is guarded so that navigation still happens under another host;
            // only pzMainActivity gets its current fragment and title updated.
            if (getActivity() != null && getActivity() instanceof pzMainActivity) {
                ((pzMainActivity) getActivity()).currentFragment = newFragment;
                ((pzMainActivity) getActivity()).pushTitle((String) area.get("area_name"));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_area, container, false);
        // Binding must happen here, before onViewCreated, so that mScrollGroup exists when query
        // results arrive.
        ButterKnife.bind(this, v);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        HashMap<String, Object> querySet = new HashMap();
        String[] params = new String[]{};
        HashMap<String, Object> query1 = new HashMap();
        // Only areas flagged active are fetched; the empty params array means the query has no
        // bound arguments.
        query1.put("query", "SELECT * FROM af_areas WHERE area_active = 1");
        query1.put("rows", params);
        query1.put("res", "res1");
        querySet.put("sql1", query1);
        QueryTask queryTask = new QueryTask();
        queryTask.setCallback(this);
        queryTask.execute(querySet);

        // Attaches the click handler to whatever first child the container holds at this point;
        // rows added later from the query get theirs in setupScrollListView.
        if (mScrollGroup != null && mScrollGroup.getChildAt(0) != null) {
            mScrollGroup.getChildAt(0).setOnClickListener(this);
        }
    }
}
