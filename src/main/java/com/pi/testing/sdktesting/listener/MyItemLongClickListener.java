/*
 * Callback for a long click on a list item, given its view and position.
 */
package com.pi.testing.sdktesting.listener;

import android.view.View;

public interface MyItemLongClickListener {
    public void onItemLongClick(View view, int position);
}
