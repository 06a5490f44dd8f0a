package com.nortavan.pzsharedlibrary.common.dialogs;

/**
 * Item listener kept by pzActionSheet apart from the plain one; it is called only when no plain
 * listener is set.
 */
public interface ExtendedItemClickListener extends ItemClickListener {

}
