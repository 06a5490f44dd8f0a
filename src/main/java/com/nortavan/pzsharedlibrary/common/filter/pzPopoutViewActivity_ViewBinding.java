/*
 * Connects pzPopoutViewActivity's list and container fields to views found under a source view,
 * and clears them again on unbind, which may run only once.
 */
package com.nortavan.pzsharedlibrary.common.filter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class pzPopoutViewActivity_ViewBinding implements Unbinder {
    private pzPopoutViewActivity target;

    public pzPopoutViewActivity_ViewBinding(pzPopoutViewActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is missing or the view has the wrong type,
        // naming the field in its message.
        target.mListView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mListView'", ListView.class);
        target.mPopoutContainer = Utils.findRequiredViewAsType(source, android.R.id.custom, "field 'mPopoutContainer'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        pzPopoutViewActivity target = this.target;
        // A second unbind throws because target has already been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mListView = null;
        target.mPopoutContainer = null;


    }
}
