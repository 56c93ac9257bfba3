/*
 * Callback for a click on a list item, given its view and position.
 */
package com.pi.testing.sdktesting.listener;

import android.view.View;

public interface MyItemClickListener {
    public void onItemClick(View view, int position);
}
