/*
 * Shows a list of active af_photos rows from the app database, each with its title and its image.
 * Once the view exists, onViewCreated starts a QueryTask with this fragment as its callback.
 * onAsyncTaskCompleted takes the returned rows and calls setupListView, which binds them through a
 * DataMapAdapter and routes row taps to onRowClick. Subclasses reuse this whole path by setting
 * mQuery, mFrom, mTo and mTypes in their constructor and overriding onRowClick.
 */
package com.nortavan.airforce.media;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.nortavan.airforce.R;
import com.nortavan.pzImageDialogs.pzImageDialogActivity;
import com.nortavan.pzsharedlibrary.common.adapter.DataMapAdapter;
import com.nortavan.pzsharedlibrary.common.adapter.QueryTask;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the active rows of af_photos with their image. Tapping a row shows the photo in
 * pzImageDialogActivity. The video and social screens list their own table the same way.
 */
public class afPhotoFragment extends ListFragment implements QueryTask.QueryTaskListener
{
    /**
     * Rows from the query's "res1" result, one HashMap per table row; null until the query
     * completes.
     */
    private ArrayList mPhotoList;

    protected String mQuery = "SELECT * FROM af_photos WHERE photo_active = 1 ORDER BY photo_o_id ASC";
    /**
     * mFrom, mTo and mTypes are paired by position: photo_title goes into text1 as a string, and
     * photo_url goes into icon as an image.
     */
    protected String[] mFrom = new String[]{ "photo_title"     , "photo_url"       };
    protected int[]    mTo = new int[]{ android.R.id.text1, android.R.id.icon };
    protected String[] mTypes = new String[]{ "string"          , "image"           };

    public static Fragment newInstance(Integer pPk)
    {
        Bundle args = new Bundle();
        Fragment fragment = new afPhotoFragment();

        // A null pPk throws here when it is unboxed for putInt.
        args.putInt("uniqueId", pPk);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.fragment_list_view, container, false);
    }

    public void setupListView()
    {
        // The adapter is set only once per list view, so a later query result leaves the list that
        // is already shown unchanged.
        if(getListView() != null && getListView().getAdapter() == null)
        {
            DataMapAdapter mAdapter = new DataMapAdapter(getActivity(), mPhotoList, R.layout.listview_media_item, mFrom, mTo, mTypes);
            getListView().setAdapter(mAdapter);
            getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
                {
                    // Items are the HashMap rows in mPhotoList, so the cast holds.
                    onRowClick((HashMap) adapterView.getAdapter().getItem(position));
                }
            });
        }
    }

    /**
     * Receives the tapped row as column name to value. The video screen overrides this to open
     * video_url instead.
     */
    protected void onRowClick(HashMap mListItem)
    {
        Intent intent = new Intent(getActivity(), pzImageDialogActivity.class);
        intent.putExtra("imageURL", (String) mListItem.get("photo_url"));
        intent.putExtra("imageTitle", (String) mListItem.get("photo_title"));
        startActivity(intent);
    }

    @Override
    public void onAsyncTaskStarting()
    {

    }

    @Override
    public void onAsyncTaskCompleted(boolean pSuccess, Object pData)
    {
        // If the query fails, nothing is bound and the list stays empty.
        if(pSuccess && pData instanceof HashMap)
        {
            // "res1" is the name given under "res" in onViewCreated.
            mPhotoList = (ArrayList) ((HashMap) pData).get("res1");
            setupListView();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        HashMap inQueries = new HashMap();

        HashMap sqlQuery = new HashMap();
        // "sql1" keys this query within the batch; "res" names the key its rows come back under.
        sqlQuery.put("query", mQuery);
        sqlQuery.put("rows", null);
        sqlQuery.put("res", "res1");
        inQueries.put("sql1", sqlQuery);

        QueryTask asyncQuery = new QueryTask();
        // The callback must be set before execute so that completion reaches onAsyncTaskCompleted.
        asyncQuery.setCallback(this);
        asyncQuery.execute(inQueries);

        ((ImageView) view.findViewById(R.id.list_backgound_image)).setImageResource(R.mipmap.aw_default_1_bg);
    }
}
