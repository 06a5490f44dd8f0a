package com.nortavan.airforce.social;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.nortavan.airforce.media.afPhotoFragment;

import java.util.HashMap;

/**
 * Lists the active posts of af_social, newest first, with their date. Tapping a row opens its
 * social_url in the app the system picks for it.
 */
public class afSocialFragment extends afPhotoFragment
{
    public afSocialFragment()
    {
        mQuery = "SELECT * FROM af_social WHERE social_active = 1 ORDER BY social_date DESC";
        mFrom = new String[]{ "social_text"     , "social_date"      };
        mTo = new int[]{ android.R.id.text1, android.R.id.text2 };
        mTypes = new String[]{ "string"          , "string"           };
    }

    public static Fragment newInstance(Integer pPk)
    {
        Bundle args = new Bundle();
        Fragment fragment = new afSocialFragment();

        args.putInt("uniqueId", pPk);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void onRowClick(HashMap mListItem)
    {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) mListItem.get("social_url"))));
    }
}
