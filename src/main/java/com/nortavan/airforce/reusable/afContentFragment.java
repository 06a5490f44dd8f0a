/*
 * Shows one af_info row. newInstance stores the row map in the arguments, and onViewCreated reads
 * it back each time the view is built. It then fills the title and renders info_content as HTML
 * with links that can be tapped.
 */
package com.nortavan.airforce.reusable;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortavan.airforce.R;

import java.util.HashMap;

/**
 * Shows one af_info row: its info_title, and its info_content as HTML with links that open.
 */
public class afContentFragment extends Fragment
{
    /**
     * Filled from the arguments in onViewCreated; it stays null when there are no arguments or no
     * "object" entry.
     */
    private HashMap mContentItem;

    /**
     * The row goes in as a Serializable under "object".
     */
    public static Fragment newInstance(Integer pPk, HashMap pItem)
    {
        Bundle args = new Bundle();
        Fragment fragment = new afContentFragment();

        args.putInt("uniqueId", pPk);
        // HashMap is Serializable, so the row map can be stored in the arguments directly.
        args.putSerializable("object", pItem);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.fragment_content, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments, no row is read and the inflated layout is shown unfilled.
        if (getArguments() != null)
        {
            mContentItem = (HashMap) getArguments().getSerializable("object");
        }

        if (mContentItem != null)
        {
            TextView titleView = (TextView) view.findViewById(android.R.id.title);
            TextView contentView = (TextView) view.findViewById(android.R.id.text1);

            // info_title must be a String or null, or this cast throws.
            titleView.setText((String) mContentItem.get("info_title"));

            // A row without content shows only its title.
            if (mContentItem.get("info_content") != null)
            {
                // String.valueOf also accepts content that is not a String, such as a number.
                contentView.setText(Html.fromHtml(String.valueOf(mContentItem.get("info_content"))));
                // Without this movement method, the links in the HTML would show but would not
                // respond to taps.
                contentView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }
}
