/*
 * Lists the active info pages and opens one on tap. onViewCreated starts a QueryTask for af_info
 * rows with info_active = 1 and info_type "info", registering this fragment as its callback.
 * onAsyncTaskCompleted takes the "res1" result list and builds the list adapter in setupListView.
 * Tapping a row pushes an afContentFragment for that row onto the back stack, and rows get
 * alternating even and odd backgrounds as they are recycled.
 */
package com.nortavan.airforce.info;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nortavan.airforce.R;
import com.nortavan.airforce.reusable.afContentFragment;
import com.nortavan.pzsharedlibrary.common.adapter.CommonUtils;
import com.nortavan.pzsharedlibrary.common.adapter.DataMapAdapter;
import com.nortavan.pzsharedlibrary.common.adapter.QueryTask;

import java.util.ArrayList;
import java.util.HashMap;

public class afInfoFragment extends android.support.v4.app.ListFragment implements QueryTask.QueryTaskListener
{
    /**
     * Query result rows as maps; null until onAsyncTaskCompleted succeeds.
     */
    private ArrayList mInfoList;

    @BindView(R.id.list_backgound_image) ImageView mBackgroundImageView;

    /**
     * Stores pPk in the arguments under "uniqueId"; putInt unboxes pPk, so it must not be null.
     */
    public static Fragment newInstance(Integer pPk)
    {
        Bundle args = new Bundle();
        Fragment fragment = new afInfoFragment();

        args.putInt("uniqueId", pPk);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_list_view, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    public void setupListView()
    {
        if(getListView() != null)
        {
            // info_title is bound twice: as text into text1 and, with type "reload", to the
            // lv_divider view.
            final String[] from = new String[]{ "info_title"  , "info_title"  };
            final int[]    to = new int[]{ android.R.id.text1, R.id.lv_divider };
            final String[] types = new String[]{ "string"      , "reload"      };

            // If the adapter is null, then we need to construct it
            if (getListView().getAdapter() == null) {
                final DataMapAdapter mAdapter = new DataMapAdapter(getActivity(), mInfoList, R.layout.listview_info_item, from, to, types);
                getListView().setAdapter(mAdapter);
                getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
                    {
                        // The item is the row's map from mInfoList.
                        HashMap mListItem = (HashMap) adapterView.getAdapter().getItem(position);
                        if (mListItem != null) {
                            // info_o_id may arrive as an Integer or as another type; in the latter
                            // case its string form is parsed, so "12" gives 12 and a non-numeric
                            // value throws NumberFormatException.
                            Fragment
                                    fragment = afContentFragment.newInstance(
                                    (mListItem.get("info_o_id") instanceof Integer) ? (Integer) mListItem.get("info_o_id") : Integer.parseInt(String.valueOf(mListItem.get("info_o_id"))),
                                    mListItem
                            );
                            if (fragment != null) {
                                // The content replaces whatever is in R.id.container and is added
                                // to the back stack, so Back returns to this list; the same slide
                                // animations serve for entering and popping.
                                getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.slide_in, R.anim.slide_out).replace(R.id.container, fragment, "mohInfoContentFragment").addToBackStack("mohInfoContentFragment").commit();
                            }
                        }
                    }
                });
                // Alternate the row background as the views are recycled
                mAdapter.setViewRecycledListener(new DataMapAdapter.ViewRecycledListener()
                {
                    @Override
                    public void onViewRecycled(HashMap pGroup, Integer pRowId)
                    {
                        // Finds the row's view map of the divider, the second binding ("1_info_title").
                        // Rows without an ImageView there are left unchanged.
                        String mTitleKey = CommonUtils.findFirstMatch(pGroup.keySet().iterator(), "1_info_title");
                        if (mTitleKey != null && pGroup.containsKey(mTitleKey)) {
                            // Row ids are split by parity: row 0 gets ic_lv_row_even, row 1
                            // ic_lv_row_odd, row 2 even again, and so on.
                            if (((HashMap) pGroup.get(mTitleKey)).get("view") instanceof ImageView) {
                                ((ImageView) ((HashMap) pGroup.get(mTitleKey)).get("view")).setImageResource(
                                        pRowId % 2 == 0 ? R.drawable.ic_lv_row_even : R.drawable.ic_lv_row_odd);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onAsyncTaskStarting()
    {

    }

    @Override
    public void onAsyncTaskCompleted(boolean pSuccess, Object pData)
    {
        // The list is taken only when the task succeeds with a map; otherwise mInfoList and the
        // list view stay as they were.
        if(pSuccess && pData != null && pData instanceof HashMap)
        {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> afInfo = (HashMap<String, Object>) pData;
            // "res1" is the result name given to the query in onViewCreated through its "res"
            // entry.
            mInfoList = (ArrayList<HashMap<String, Object>>) afInfo.get("res1");
            setupListView();
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        HashMap inQueries = new HashMap();

        HashMap sqlQuery = new HashMap();
        // The query has one ? placeholder and "rows" holds one value, "info".
        sqlQuery.put("query", "SELECT * FROM af_info WHERE info_active = 1 AND info_type = ?");
        sqlQuery.put("rows", new String[]{"info"});
        sqlQuery.put("res", "res1");
        inQueries.put("sql1", sqlQuery);

        QueryTask asyncQuery = new QueryTask();
        asyncQuery.setCallback(this);
        // Results come back later through onAsyncTaskCompleted, so the list stays empty until
        // then.
        asyncQuery.execute(inQueries);

        mBackgroundImageView.setImageResource(R.mipmap.aw_default_1_bg);
    }
}
