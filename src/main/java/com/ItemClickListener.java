/*
 * Callback through which adapters report a tapped row's view and its item.
 */
package com;

import android.view.View;

public interface ItemClickListener<T> {
    void onItemClick(View view, T item);
}
