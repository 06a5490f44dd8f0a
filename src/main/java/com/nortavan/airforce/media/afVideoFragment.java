package com.nortavan.airforce.media;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.nortavan.airforce.R;
import com.nortavan.pzsharedlibrary.common.adapter.DataMapAdapter;
import com.nortavan.pzsharedlibrary.common.adapter.QueryTask;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the active rows of af_videos. Tapping a row opens its video_url in the app the system
 * picks for it.
 */
public class afVideoFragment extends ListFragment implements QueryTask.QueryTaskListener
{
    private ArrayList mVideoList;

    public static Fragment newInstance(Integer pPk)
    {
        Bundle args = new Bundle();
        Fragment fragment = new afVideoFragment();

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
        if(getListView() != null && getListView().getAdapter() == null)
        {
            final String[] mMap1 = new String[]{ "video_title"     };
            final int[]    mMap2 = new int[]{ android.R.id.text1 };
            final String[] mMap3 = new String[]{ "string"          };

            DataMapAdapter mAdapter = new DataMapAdapter(getActivity(), mVideoList, R.layout.listview_media_item, mMap1, mMap2, mMap3);
            getListView().setAdapter(mAdapter);
            getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
                {
                    HashMap mListItem = (HashMap) adapterView.getAdapter().getItem(position);

                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) mListItem.get("video_url"))));
                }
            });
        }
    }

    @Override
    public void onAsyncTaskStarting()
    {

    }

    @Override
    public void onAsyncTaskCompleted(boolean pSuccess, Object pData)
    {
        if(pSuccess && pData instanceof HashMap)
        {
            mVideoList = (ArrayList) ((HashMap) pData).get("res1");
            setupListView();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        HashMap inQueries = new HashMap();

        HashMap sqlQuery = new HashMap();
        sqlQuery.put("query", "SELECT * FROM af_videos WHERE video_active = 1 ORDER BY video_o_id ASC");
        sqlQuery.put("rows", null);
        sqlQuery.put("res", "res1");
        inQueries.put("sql1", sqlQuery);

        QueryTask asyncQuery = new QueryTask();
        asyncQuery.setCallback(this);
        asyncQuery.execute(inQueries);

        ((ImageView) view.findViewById(R.id.list_backgound_image)).setImageResource(R.mipmap.aw_default_1_bg);
    }
}
