package com.nortavan.pzsharedlibrary.common.dialogs;

import android.view.View;

import java.util.HashMap;

/**
 * Receives the row tapped in a pzActionSheet list.
 */
public interface ItemClickListener {
    /**
     * id holds the clicked list position.
     */
    void onItemClick(pzActionSheet sheet, HashMap<String, Object> item, View view, long id);
}
