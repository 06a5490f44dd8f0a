/*
 * Bottom sheet fragment that lists items and reports taps to a static handler. A public factory
 * stores the handler and sheet type, then the private one packs the layout ids and items into
 * arguments. onCreate reads them back. setupDialog inflates the layout, binds the ListView through
 * ButterKnife, hooks the sheet's hide callback and builds the list. setMultiChoiceEnabled must run
 * before setupDialog for it to take effect.
 */
package com.nortavan.pzsharedlibrary.common.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.nortavan.pzsharedlibrary.common.ResourceIds;
import com.nortavan.pzsharedlibrary.common.adapter.CheckableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class pzActionSheet extends BottomSheetDialogFragment {

    /**
     * Handlers and the sheet type are static, so they are shared by every instance and the latest
     * factory call sets them for all. At click time mHandler is checked first, so the extended
     * factory clears it.
     */
    private static com.nortavan.pzsharedlibrary.common.dialogs.ExtendedItemClickListener mExtendedHandler;
    private static com.nortavan.pzsharedlibrary.common.dialogs.ItemClickListener mHandler;
    /**
     * Sheet kinds; setupDialog builds the list only when mActionSheetType is LIST_TYPE.
     */
    private static int LIST_TYPE = 1;
    private static int VIEW_TYPE = 2;
    private static int mActionSheetType = LIST_TYPE;
    /**
     * Argument keys shared by the factory and onCreate.
     */
    public static String MAIN_LAYOUT = "layoutId";
    public static String DATA_ITEMS = "items";
    public static String ITEM_LAYOUT = "itemLayoutId";
    private Unbinder mButterKnifeUnbinder;
    /**
     * Dismisses the fragment when the sheet is swiped fully hidden, so it doesn't stay attached
     * with nothing visible.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetCallback
            = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(View view, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(View view, float slideOffset) {

        }
    };
    /**
     * Defaults kept when the arguments lack a key.
     */
    private int mLayoutId = ResourceIds.LayoutIds.dialog_bottomsheet;
    private ArrayList mListData;
    private int mRowLayout = android.R.layout.simple_list_item_1;
    @BindView(android.R.id.list)
    ListView mListView;
    private boolean mMultiChoiceEnabled = false;

    public pzActionSheet() {
        mListData = new ArrayList();
    }

    /**
     * Items are stored as Serializable, so their elements must be serializable for the arguments
     * to be saved.
     */
    private static pzActionSheet newListInstance(int uniqueId, int layoutId, ArrayList<?> items, int itemLayoutId) {
        Bundle arg = new Bundle();
        arg.putInt("uniqueId", uniqueId);
        arg.putInt(pzActionSheet.MAIN_LAYOUT, layoutId);
        arg.putInt(pzActionSheet.ITEM_LAYOUT, itemLayoutId);
        arg.putSerializable(pzActionSheet.DATA_ITEMS, items);
        pzActionSheet instance = new pzActionSheet();
        instance.setArguments(arg);
        return instance;
    }

    public static pzActionSheet newListInstance(int uniqueId, int layoutId, ArrayList<?> items, int itemLayoutId, ExtendedItemClickListener handler) {

        mExtendedHandler = handler;
        mHandler = null;
        mActionSheetType = LIST_TYPE;
        return newListInstance(uniqueId, layoutId, items, itemLayoutId);

    }

    /**
     * Leaves mExtendedHandler as it was; it is not reached while mHandler is set.
     */
    public static pzActionSheet newListInstance(int uniqueId, int layoutId, ArrayList<?> items, int itemLayoutId, ItemClickListener handler) {

        mHandler = handler;
        mActionSheetType = LIST_TYPE;
        return newListInstance(uniqueId, layoutId, items, itemLayoutId);

    }

    /**
     * Rows come from CheckableListAdapter, using the row layout and data read in onCreate.
     */
    private void setupListView() {
        if (mListView == null)
            throw new NullPointerException("ListView couldn't be found, does your layout contain @android:id/list ?");
        CheckableListAdapter adapter = new CheckableListAdapter(getContext(), mRowLayout, mListData);
        mListView.setAdapter(adapter);
        mListView.setChoiceMode(mMultiChoiceEnabled ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each item must be a HashMap<String, Object>; any other type throws
                // ClassCastException on tap.
                HashMap<String, Object> item = (HashMap<String, Object>) mListData.get(position);
                if (pzActionSheet.mHandler != null) {
                    mHandler.onItemClick(pzActionSheet.this, item, view, position);
                } else {
                    if (mExtendedHandler != null) {
                        mExtendedHandler.onItemClick(pzActionSheet.this, item, view, position);
                    }
                }
            }
        });
        mListView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, e.g. a sheet built by the bare constructor, the default layouts and
        // empty list stay.
        if (getArguments() != null) {
            if (getArguments().containsKey(MAIN_LAYOUT))
                mLayoutId = getArguments().getInt(MAIN_LAYOUT);
            if (getArguments().containsKey(ITEM_LAYOUT))
                mRowLayout = getArguments().getInt(ITEM_LAYOUT);
            if (getArguments().containsKey(DATA_ITEMS))
                mListData = (ArrayList) getArguments().getSerializable(DATA_ITEMS);
        }
    }

    public void setMultiChoiceEnabled(boolean mMultiChoiceEnabled) {
        this.mMultiChoiceEnabled = mMultiChoiceEnabled;
    }

    /**
     * Runs when the dialog is built, after onCreate has read the arguments.
     */
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), mLayoutId, null);
        mButterKnifeUnbinder = ButterKnife.bind(this, contentView);
        dialog.setContentView(contentView);
        // The inflated view's parent is the sheet container inside a CoordinatorLayout. If it has
        // no layout params, the method returns before the hide callback and the list are set up.
        CoordinatorLayout.LayoutParams params =
                (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        if (params == null) {
            return;
        }

        CoordinatorLayout.Behavior behavior = params.getBehavior();

        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetCallback);
        }
        if (mActionSheetType == LIST_TYPE) {
            setupListView();
        }
    }
}
