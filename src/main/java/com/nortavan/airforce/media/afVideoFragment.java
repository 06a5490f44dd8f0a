package com.nortavan.airforce.media;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.HashMap;

/**
 * Lists the active rows of af_videos. Tapping a row opens its video_url in the app the system
 * picks for it.
 */
public class afVideoFragment extends afPhotoFragment
{
    public afVideoFragment()
    {
        mQuery = "SELECT * FROM af_videos WHERE video_active = 1 ORDER BY video_o_id ASC";
        mFrom = new String[]{ "video_title"     };
        mTo = new int[]{ android.R.id.text1 };
        mTypes = new String[]{ "string"          };
    }

    public static Fragment newInstance(Integer pPk)
    {
        Bundle args = new Bundle();
        Fragment fragment = new afVideoFragment();

        args.putInt("uniqueId", pPk);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void onRowClick(HashMap mListItem)
    {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) mListItem.get("video_url"))));
    }
}
