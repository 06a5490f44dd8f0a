/*
 * Shows a single merchandise row passed in the arguments: its title, description, euro price and a
 * swipeable pager of its images with a page indicator. onViewCreated restores the row map from the
 * "object" argument and calls setupView. The add button opens the size and quantity dialog and
 * adds the choice to the shared MerchandiseBasket. The wishlist button, when the layout has it,
 * opens the print fragment. MerchandiseImageAdapter inflates one page per image, queues each
 * download through the ImageLoader singleton and draws the result with Picasso.
 */
package com.nortavan.airforce.merchandise;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.nortavan.airforce.R;
import com.nortavan.airforce.pzMainActivity;
import com.nortavan.pzsharedlibrary.common.imaging.ImageLoader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;

public class afMerchandiseItemFragment extends Fragment {

    @BindView(R.id.merch_image_pager)
    ViewPager mImagePager;
    @BindView(R.id.merch_page_indicator)
    LinearLayout mPageIndicatorHolder;
    @BindView(R.id.merch_title)
    TextView mTitleTextView;
    @BindView(R.id.merch_description)
    TextView mDescriptionTextView;
    @BindView(R.id.merch_price)
    TextView mPriceTextView;

    /**
     * This button may be absent from the layout, and the binding class then leaves this field
     * null.
     */
    @BindView(R.id.wishlist_btn)
    FloatingActionButton mPrintButton;
    /**
     * Null until onViewCreated finds the "object" argument. setupView, onAddItemClick and
     * onWishlistClick all read it.
     */
    private HashMap mMerchItem;

    public static Fragment newInstance(int position, HashMap item) {
        Bundle args = new Bundle();
        args.putInt("uniqueId", position);
        // The whole row map travels in the bundle as a Serializable, while "uniqueId" carries the
        // grid position and is not read back here.
        args.putSerializable("object", item);

        Fragment fragment = new afMerchandiseItemFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Uses the same euro formatting as the grid, so "12.5" shows as 12,50. The price must be a
     * numeric string, or Double.valueOf throws.
     */
    private void setupView() {
        String title = (String) mMerchItem.get("merch_title");
        String price = (String) mMerchItem.get("merch_price");
        String description = (String) mMerchItem.get("merch_description");

        // Format price and set
        NumberFormat formatter = NumberFormat.getCurrencyInstance(new Locale("nl", "NL"));
        formatter.setCurrency(Currency.getInstance("EUR"));
        formatter.setMaximumFractionDigits(2);
        String priceText = formatter.format(Double.valueOf(price));

        mTitleTextView.setText(title);
        mDescriptionTextView.setText(description);
        mPriceTextView.setText(priceText);

        com.eclipsesource.json.JsonArray images = (com.eclipsesource.json.JsonArray) mMerchItem.get("merch_images");

        // Check context
        if (getContext() != null) {
            // The adapter receives the full row as well as the images, because it builds cache
            // file names from merch_o_id and merch_title.
            mImagePager.setAdapter(new MerchandiseImageAdapter(getContext(),
                    R.layout.vp_item_image, images, mMerchItem));

            // Setup page indicator
            int selectedIndicatorDrawable =
                    R.drawable.indicator_selected;
            int unselectedIndicatorDrawable =
                    R.drawable.indicator_unselected;
            boolean automaticHide = false;

            com.c.a.a pageIndicator = new com.c.a.a();
            pageIndicator.a(getContext(),
                    mImagePager, mPageIndicatorHolder,
                    selectedIndicatorDrawable,
                    unselectedIndicatorDrawable)
                    .a(automaticHide);
        }
    }

    /**
     * Mirrors the grid's add flow for this row: "_id" must be numeric for the dialog, and the
     * basket is keyed by merch_o_id.
     */
    @OnClick(R.id.merch_add_button)
    public void onAddItemClick(View v) {
        // Prepare fragment
        if (getFragmentManager() != null) {
            com.eclipsesource.json.JsonArray sizes = (com.eclipsesource.json.JsonArray) mMerchItem.get("merch_size");

            // Instantiate the dialog fragment.
            afMerchandiseDialog dialog = afMerchandiseDialog.newInstance(
                    Integer.valueOf((String) mMerchItem.get("_id")), sizes);

            // The dialog is dismissed before the basket add, and the lambda reads mMerchItem when
            // it runs.
            dialog.setOnDoneListener((doneDialog,
                                      selectedSize, quantity) -> {
                doneDialog.dismiss();
                String merchId = String.valueOf(mMerchItem.get("merch_o_id"));
                MerchandiseBasket.getInstance().add(merchId, selectedSize, quantity);
            });

            // Show the dialog.
            dialog.show(getFragmentManager(), "DialogFragment");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_merchandise_item, container, false);

        // Binding here sets every @BindView field and wires the two click methods before
        // onViewCreated uses them.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without an "object" argument mMerchItem stays null and setupView is skipped, so the
        // views keep their layout defaults.
        if (getArguments() != null) {
            Bundle args = getArguments();

            if (args.containsKey("object"))
                mMerchItem = (HashMap) args.getSerializable("object");
        }

        if (mMerchItem != null)
            setupView();
    }

    @Optional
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
            // merch_o_id is parsed as an int. A non-numeric value throws NumberFormatException,
            // and the catch below prints it.
            Fragment fragment = afMerchandisePrintFragment.newInstance(
                    Integer.parseInt(String.valueOf(mMerchItem.get("merch_o_id"))));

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

    /**
     * Our custom image loading adapter
     */
    private static class MerchandiseImageAdapter extends PagerAdapter
            implements ImageLoader.ImageDownloadedListener {

        private Context context;
        private LayoutInflater inflater;
        private HashMap merchItem;
        /**
         * The empty array is overwritten by the constructor's argument.
         */
        private com.eclipsesource.json.JsonArray images = new com.eclipsesource.json.JsonArray();

        private int layoutId;

        /**
         * layoutId is the layout resource inflated for every page.
         */
        public MerchandiseImageAdapter(Context context, int layoutId,
                                       com.eclipsesource.json.JsonArray images, HashMap item) {
            super();
            this.context = context;
            this.inflater = (LayoutInflater) context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.merchItem = item;
            this.images = images;
            this.layoutId = layoutId;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // instantiateItem returns the page view itself as its key, so the object here is the
            // view to remove.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // One page per entry in the images array.
            return images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page is inflated without attaching, then added explicitly further down.
            View convertView = inflater.inflate(layoutId, container, false);

            // Images load only when the page layout's root is an ImageView, and any other root
            // gives a page with no image.
            if (convertView instanceof ImageView) {
                ImageView imageView = (ImageView) convertView;
                // The position is appended to the file name, so merch_o_id 12, title "Flight
                // Jacket!" and page 1 give "12-flight_jacket_-1.jpg".
                String imageUrl = images.get(position).asString();

                // Generate filename, one per page so each image is cached apart
                String filename = String.format("%s-%s-%d.jpg",
                        merchItem.get("merch_o_id"),
                        ((String) merchItem.get("merch_title")).toLowerCase()
                                .replaceAll("[^a-z0-9]+", "_"), position);

                // This opens the same "merchandise" preferences that the grid opens before loading
                // its images.
                ImageLoader.getInstance().openPreferences("merchandise");

                // Load and get image
                ImageLoader.getInstance()
                        .loadImage(this.context, imageView,
                                "/Android/data/com.nortavan.airforce/", "merchandise",
                                filename, imageUrl, null, R.drawable.shape_merch_placeholder,
                                position, this);

                // Execute request
                ImageLoader.getInstance().executeRequest(position);
            }

            // Each page view is inserted at index 0 of the container.
            container.addView(convertView, 0);

            return convertView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches by identity because instantiateItem returns the view it added.
            return view == object;
        }

        /**
         * Unlike the grid, the image is drawn without resizing and the index is ignored. A path
         * without an "http" prefix is loaded as a local file, and exceptions are only printed.
         */
        @Override
        public void onImageDownloaded(String imageUrl, ImageView imageView, Integer index) {
            try {
                RequestCreator loader;

                if (!imageUrl.startsWith("http")) {
                    loader = Picasso.get().load(new File(imageUrl));
                } else {
                    loader = Picasso.get().load(imageUrl);
                }

                loader.into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
