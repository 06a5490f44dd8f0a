/*
 * Shows a grid of active merchandise rows and lets the user open one, add a size and quantity to
 * the shared MerchandiseBasket, or open the wishlist. onViewCreated starts a background QueryTask.
 * Its callback parses the "merch" rows into mMerchList and calls setupGridView, which builds the
 * DataMapAdapter. For each bound cell the adapter calls onViewRecycled, which sets the placeholder
 * image, queues the image download, formats the price and wires the add button. The ImageLoader
 * later calls onImageDownloaded so Picasso can draw the file or URL. Item taps and the wishlist
 * button swap this fragment out of R.id.container onto the back stack and update pzMainActivity's
 * title.
 */
package com.nortavan.airforce.merchandise;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nortavan.airforce.R;
import com.nortavan.airforce.pzMainActivity;
import com.nortavan.pzsharedlibrary.common.adapter.CommonUtils;
import com.nortavan.pzsharedlibrary.common.adapter.DataMapAdapter;
import com.nortavan.pzsharedlibrary.common.adapter.QueryTask;
import com.nortavan.pzsharedlibrary.common.extended.pzHighlightImageButton;
import com.nortavan.pzsharedlibrary.common.imaging.ImageLoader;
import com.nortavan.pzsharedlibrary.common.imaging.ScrollLoadListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;

/**
 * mMerchList stays null until the query callback fills it, and the same list is handed to
 * mAdapter, so a grid position is also an index into mMerchList. mDownloadManager is the
 * ImageLoader singleton that the scroll listener also uses.
 */
public class afMerchandiseFragment extends Fragment implements AdapterView.OnItemClickListener, ImageLoader.ImageDownloadedListener, DataMapAdapter.ViewRecycledListener {

    /**
     * Set by ButterKnife.bind in onCreateView, so it is only usable from onViewCreated onward.
     */
    @BindView(R.id.merch_grid)
    GridView mGridView;
    /**
     * The same button id is wired to onWishlistClick by the binding class.
     */
    @BindView(R.id.wishlist_btn)
    FloatingActionButton mPrintButton;

    // Data set
    private ArrayList mMerchList;

    // UI components
    private DataMapAdapter mAdapter;

    // Image Downloader instance
    private ImageLoader mDownloadManager = ImageLoader.getInstance();

    /**
     * Create new Instance
     *
     * @return fragment instance
     */
    public static Fragment newInstance(int position) {
        Bundle args = new Bundle();
        // The position is stored under "uniqueId", but nothing in this class reads it back.
        args.putInt("uniqueId", position);

        Fragment fragment = new afMerchandiseFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The position comes from the lambda set in onViewRecycled and indexes mMerchList directly.
     * Nothing happens while the fragment has no fragment manager.
     */
    private void onAddItemClick(int position, View view) {
        // Prepare fragment
        if (getFragmentManager() != null) {
            // "_id" must hold a numeric string, because Integer.valueOf below throws
            // NumberFormatException otherwise. "merch_size" must be a JsonArray, or the cast
            // throws ClassCastException.
            HashMap item = (HashMap) mMerchList.get(position);

            com.eclipsesource.json.JsonArray sizes = (com.eclipsesource.json.JsonArray) item.get("merch_size");

            // Instantiate the dialog fragment.
            afMerchandiseDialog dialog = afMerchandiseDialog.newInstance(
                    Integer.valueOf((String) item.get("_id")), sizes);

            // The dialog only receives "_id", but the lambda closes over the row, so the basket is
            // keyed by the row's merch_o_id. The dialog is dismissed before the add happens.
            dialog.setOnDoneListener((doneDialog, selectedSize, quantity) -> {
                doneDialog.dismiss();
                String merchId = String.valueOf(item.get("merch_o_id"));
                // This is the singleton basket that the item and print fragments also read.
                MerchandiseBasket.getInstance().add(merchId, selectedSize, quantity);
            });

            // Show the dialog.
            dialog.show(getFragmentManager(), "DialogFragment");
        }
    }

    /**
     * Create item list view
     */
    private void setupGridView() {
        // from, to and types are parallel arrays, and index i maps column from[i] to view to[i]
        // with handling types[i]. The two "recycle" columns (images, price) and the "clickable"
        // merch_active column are the keys onViewRecycled looks up to finish each cell.
        String[] from = {"merch_title", "merch_images", "merch_price", "merch_active"};
        int[] to = {android.R.id.title, android.R.id.icon, android.R.id.text1, R.id.merch_add_to_basket};
        String[] types = {"string", "recycle", "recycle", "clickable"};

        // Open image preferences
        mDownloadManager.openPreferences("merchandise");

        // Only the first result for a given GridView builds the adapter and attaches the click,
        // recycle and scroll listeners. Any later result only replaces the adapter's data, so no
        // listener is attached twice.
        if (mGridView.getAdapter() == null) {
            mAdapter =
                    new DataMapAdapter(getActivity(), mMerchList, R.layout.grid_item_merch,
                            from, to, types);
            // Without this registration onViewRecycled is never called, and cells would show no
            // images, no formatted price and no working add button.
            mAdapter.setViewRecycledListener(this);

            mGridView.setAdapter(mAdapter);
            mGridView.setOnItemClickListener(this);
            // The scroll listener gets the same loader instance, and onViewRecycled only executes
            // a queued request while that loader is not paused.
            mGridView.setOnScrollListener(new ScrollLoadListener(mDownloadManager, true));
        } else {
            mAdapter.setData(mMerchList, null, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_merchandise, container, false);

        // This binding sets mGridView and mPrintButton and wires the wishlist click.
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * The index is the cell index passed to loadImage in onViewRecycled, and the callback is
     * ignored once the adapter is gone or that row no longer exists. A path without an "http"
     * prefix is loaded as a local file, otherwise it is loaded as a URL. Either way the image is
     * cropped to fill 400x400. Any exception is printed, and the cell keeps its placeholder.
     */
    @Override
    public void onImageDownloaded(String imageUrl, ImageView imageView, Integer index) {
        // Check dataset
        if (mAdapter != null && mAdapter.getItem(index) != null) {
            try {
                RequestCreator loader;
                if (!imageUrl.startsWith("http")) {
                    loader = Picasso.get().load(new File(imageUrl));
                } else {
                    loader = Picasso.get().load(imageUrl);
                }

                loader.resize(400, 400)
                        .centerCrop().into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The row is read from the adapter rather than mMerchList, and it is passed whole to the item
     * fragment. The back stack entry lets Back return to this grid. A null fragment manager or any
     * other failure is caught and only printed.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Preparing item fragment
        try {
            HashMap item = (HashMap) parent.getAdapter().getItem(position);
            Fragment fragment = afMerchandiseItemFragment.newInstance(position, item);

            // Display new fragment
            getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in, R.anim.slide_out,
                    R.anim.slide_in, R.anim.slide_out)
                    .replace(R.id.container, fragment, "afMerchandiseItemFragment")
                    .addToBackStack("afMerchandiseItemFragment")
                    .commit();

            // Update action bar
            if (getActivity() != null && (getActivity() instanceof pzMainActivity)) {
                ((pzMainActivity) getActivity()).currentFragment = fragment;
                ((pzMainActivity) getActivity()).pushTitle("MERCHANDISE");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The query map nests the SQL under "sql". "res" names the key under which the result list
     * comes back, and the callback reads it as "merch". Only rows with merch_active = 1 are
     * fetched, ordered by merch_o_id.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Query active merchandise in the background
        HashMap sqlItem = new HashMap<String, String>();
        sqlItem.put("query",
                "SELECT * FROM af_merchandise " +
                        "WHERE merch_active = 1 ORDER BY merch_o_id ASC");
        sqlItem.put("rows", null);
        sqlItem.put("res", "merch");

        HashMap queryMap = new HashMap<String, HashMap>();
        queryMap.put("sql", sqlItem);

        QueryTask task = new QueryTask();
        task.setCallback(new QueryTask.QueryTaskListener() {
            @Override
            public void onAsyncTaskCompleted(boolean status, Object data) {
                // A failed query or a result of the wrong shape leaves mMerchList and the grid as
                // they were, with no message shown.
                if (status) {
                    if (data instanceof HashMap) {
                        HashMap queryResultMap = (HashMap) data;

                        if (queryResultMap.containsKey("merch") &&
                                queryResultMap.get("merch") instanceof ArrayList) {

                            // parseEmbeddedJson's result replaces the list before setupGridView
                            // runs, so the adapter and onAddItemClick see the same list.
                            mMerchList = CommonUtils.parseEmbeddedJson(
                                    (ArrayList) queryResultMap.get("merch"));

                            setupGridView();
                        }
                    }
                }
            }

            @Override
            public void onAsyncTaskStarting() {
            }
        });

        // The task runs asynchronously, so mMerchList is still null when onViewCreated returns.
        task.execute(queryMap);
    }

    /**
     * Each views entry is a map with "view" and "value", found by findFirstMatch on the column
     * name, and each of the three sections runs only when its key is present. Listeners and images
     * are reset on every bind, so a reused cell reflects its current index.
     */
    @Override
    public void onViewRecycled(HashMap views, Integer index) {
        HashMap item = (HashMap) mAdapter.getItem(index);
        if (views != null && item != null) {
            // Handle images
            String searchImages = CommonUtils.findFirstMatch(views.keySet().iterator(),
                    "merch_images");
            if (searchImages != null) {
                ImageView imageView = (ImageView)
                        ((HashMap) views.get(searchImages)).get("view");

                // Set placeholder
                imageView.setImageResource(R.drawable.shape_merch_placeholder);

                com.eclipsesource.json.JsonArray images =
                        (com.eclipsesource.json.JsonArray) ((HashMap) views.get(searchImages)).get("value");
                // The grid uses only the first image, and get(0) throws if the array is empty.
                String imageUrl = images.get(0).asString();

                // Generate filename
                String filename = String.format("%s-%s.jpg",
                        item.get("merch_o_id"),
                        ((String) item.get("merch_title")).toLowerCase()
                                .replaceAll("[^a-z0-9]+", "_"));

                // A null URL or one containing "placeholders" gets the placeholder drawable and no
                // download.
                if (imageUrl == null || imageUrl.contains("placeholders"))
                    imageView.setImageResource(R.drawable.shape_merch_placeholder);
                else {
                    // The file name joins merch_o_id with the lower-cased title, where each run of
                    // characters other than a-z and 0-9 becomes "_". For example, 12 and "Flight
                    // Jacket!" give "12-flight_jacket_.jpg". The cell index is passed through so
                    // onImageDownloaded can check the row.
                    mDownloadManager.loadImage(getActivity(), imageView,
                            "/Android/data/com.nortavan.airforce/", "merchandise",
                            filename, imageUrl, null,
                            R.drawable.shape_merch_placeholder,
                            index, this);

                    // Execute
                    if (!mDownloadManager.isPaused())
                        mDownloadManager.executeRequest(index);
                }
            }

            // Handle price
            String searchPrice = CommonUtils.findFirstMatch(views.keySet().iterator(),
                    "merch_price");
            if (searchPrice != null) {
                TextView priceView =
                        (TextView) ((HashMap) views.get(searchPrice)).get("view");
                // The price arrives as a string, and Double.valueOf throws NumberFormatException
                // if it isn't numeric.
                String priceText =
                        (String) ((HashMap) views.get(searchPrice))
                                .get("value");

                // Format price and set
                NumberFormat formatter = NumberFormat.getCurrencyInstance(new Locale("nl", "NL"));
                // Dutch-locale euro formatting with a comma decimal separator: "12.5" shows as
                // 12,50 and "9.999" rounds to 10,00, with a euro sign.
                formatter.setCurrency(Currency.getInstance("EUR"));
                formatter.setMaximumFractionDigits(2);
                priceView.setText(formatter.format(Double.valueOf(priceText)));
            }

            // Handle add-to-cart
            String searchAdd = CommonUtils.findFirstMatch(views.keySet().iterator(),
                    "merch_active");
            if (searchAdd != null) {
                pzHighlightImageButton imageButton =
                        (pzHighlightImageButton)
                                ((HashMap) views.get(searchAdd)).get("view");

                // The listener is replaced on every bind, so the lambda's captured index always
                // matches the row the cell now shows.
                imageButton.setOnClickListener((view) -> onAddItemClick(index, view));
            }
        }
    }

    /**
     * The basket is a JsonObject, so size() counts its top-level entries. When it is empty, only a
     * snackbar is shown and no navigation happens.
     */
    @OnClick(R.id.wishlist_btn)
    public void onWishlistClick(View v) {
        // Show info UI if basket is empty
        if (MerchandiseBasket.getInstance().getBasket().size() == 0) {
            ((pzMainActivity) getActivity())
                    .showTitledSnackbar("Wishlist Empty", "No items added to your wishlist. " +
                            "Please add some items first.");

            return;
        }

        // Preparing item fragment
        try {
            // afMerchandisePrintFragment stores this argument as "uniqueId" and builds its list
            // from the basket alone.
            Fragment fragment = afMerchandisePrintFragment.newInstance(131);

            // Display new fragment
            getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in, R.anim.slide_out,
                    R.anim.slide_in, R.anim.slide_out)
                    .replace(R.id.container, fragment, "afMerchandisePrintFragment")
                    .addToBackStack("afMerchandisePrintFragment")
                    .commit();

            // Update action bar
            if (getActivity() != null && (getActivity() instanceof pzMainActivity)) {
                ((pzMainActivity) getActivity()).currentFragment = fragment;
                ((pzMainActivity) getActivity()).pushTitle("WISHLIST");
            }
        } catch (Exception e) {
            // Failures such as a null fragment manager are printed and the screen stays as it is.
            e.printStackTrace();
        }
    }
}
