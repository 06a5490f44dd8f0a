/*
 * Builds the app's side menu as a fixed list of maps, each with a "title" shown in the row and
 * either a "fragment" class name or an "actionsheet" spec, and shows it through a DataMapAdapter.
 * A tap passes the row's position and map to the registered MenuItemListener, which decides what
 * to open. A TreeSet of disabled positions is filled from the "pzFirstLaunch2018v1" preference
 * when the view is created, and updated in setUserVisibleHint once that preference turns true.
 */
package com.nortavan.airforce.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import butterknife.ButterKnife;

import com.nortavan.airforce.R;
import com.nortavan.pzsharedlibrary.common.adapter.DataMapAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

public class afMenuFragment extends ListFragment
{
    /**
     * Menu entries in display order; rebuilt on every onViewCreated.
     */
    private ArrayList mMenuItems;
    private DataMapAdapter mMenuAdapter;
    /**
     * Positions handed to the adapter as disabled; the same set object is passed to the adapter
     * both at construction and in updateData.
     */
    private TreeSet<Integer> mDisabledItems;
    /**
     * Set by the host through setListener; while it is null, taps do nothing.
     */
    private MenuItemListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_menu, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        mMenuItems = new ArrayList();

        HashMap mMenuItem = new HashMap();
        mMenuItem.put("title", "home");
        mMenuItem.put("fragment", "com.nortavan.airforce.home.afHomeFragment");
        mMenuItems.add(mMenuItem);

        mMenuItem = new HashMap();
        mMenuItem.put("title", "line-up");
        mMenuItem.put("fragment", "com.nortavan.airforce.lineup.afAreaFragment");
        mMenuItems.add(mMenuItem);

        mMenuItem = new HashMap();
        mMenuItem.put("title", "my schedule");
        mMenuItem.put("fragment", "com.nortavan.airforce.lineup.afArtistFragment");
        // Only this entry carries an "area" key, with the value -1.
        mMenuItem.put("area", -1);
        mMenuItems.add(mMenuItem);

        mMenuItem = new HashMap();
        mMenuItem.put("title", "photobooth");
        // This entry has no "fragment" key; the "actionsheet" string is left for the listener to
        // interpret.
        mMenuItem.put("actionsheet", "pzActionSheet[Take Photo,Select From Library]");
        mMenuItems.add(mMenuItem);

        mMenuItem = new HashMap();
        mMenuItem.put("title", "merchandise");
        mMenuItem.put("fragment", "com.nortavan.airforce.merchandise.afMerchandiseFragment");
        mMenuItems.add(mMenuItem);

        mMenuItem = new HashMap();
        mMenuItem.put("title", "floorplan");
        mMenuItem.put("fragment", "com.nortavan.airforce.floorplan.pzMapFragment");
        mMenuItems.add(mMenuItem);

        mMenuItem = new HashMap();
        mMenuItem.put("title", "photos");
        mMenuItem.put("fragment", "com.nortavan.airforce.media.afPhotoFragment");
        mMenuItems.add(mMenuItem);

        mMenuItem = new HashMap();
        mMenuItem.put("title", "video");
        mMenuItem.put("fragment", "com.nortavan.airforce.media.afVideoFragment");
        mMenuItems.add(mMenuItem);

        mMenuItem = new HashMap();
        mMenuItem.put("title", "social feed");
        mMenuItem.put("fragment", "com.nortavan.airforce.social.afSocialFragment");
        mMenuItems.add(mMenuItem);

        mMenuItem = new HashMap();
        mMenuItem.put("title", "info");
        mMenuItem.put("fragment", "com.nortavan.airforce.info.afInfoFragment");
        mMenuItems.add(mMenuItem);

        // The "title" value of each map is bound to the row's text1 view as a string.
        String[] from = new String[]{ "title" };
        int[]    to = new int[]{ android.R.id.text1 };
        String[] types = new String[]{ "string" };

        // App Preferences
        android.content.SharedPreferences appPrefs = getActivity().getSharedPreferences("afAppPrefs", Context.MODE_PRIVATE);
        boolean pzFirstLaunch    = appPrefs.getBoolean("pzFirstLaunch2018v1", false);

        // Menu item 4 stays disabled until the first-launch flag is set
        mDisabledItems = new TreeSet<>();
        // Counting from zero, 4 is the position of the merchandise entry added above.
        if(!pzFirstLaunch) mDisabledItems.add(4);

        // The adapter and click listener are created only when the list has no adapter; otherwise
        // the existing adapter is told to refresh.
        if(getListView().getAdapter() == null)
        {
            mMenuAdapter = new DataMapAdapter(getActivity(), mMenuItems, R.layout.listview_menu_item, from, to, types, mDisabledItems);
            getListView().setAdapter(mMenuAdapter);
            getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
                {
                    if(mListener != null)
                    {
                        // The item passed is the row's HashMap as returned by the adapter.
                        mListener.onMenuItemSelected(position, adapterView.getAdapter().getItem(position));
                    }

                }
            });
        }
        else
        {
            mMenuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only clicks made after this call reach the listener; earlier taps are not kept.
     */
    public void setListener(MenuItemListener pListener)
    {
        mListener = pListener;
    }

    public interface MenuItemListener
    {
        /**
         * pPosition is the tapped row's position counting from zero, and pMenuItem its menu map.
         */
        void onMenuItemSelected(int pPosition, Object pMenuItem);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        // App Preferences
        android.content.SharedPreferences appPrefs = getActivity().getSharedPreferences("afAppPrefs", Context.MODE_PRIVATE);
        boolean pzFirstLaunch    = appPrefs.getBoolean("pzFirstLaunch2018v1", false);

        // Re-enable menu item 4 once the first-launch flag is set
        if(pzFirstLaunch && mDisabledItems.contains(4))
        {
            // The contains check makes this run once; later calls with the flag still set leave
            // the adapter untouched.
            mDisabledItems.remove(4);
            mMenuAdapter.updateData(mMenuItems, null, true, mDisabledItems, true);
        }
    }
}
