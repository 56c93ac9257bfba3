/*
 * Shows the media browser layout with a back button. Instead of popping a back stack, the button
 * hides this fragment and reveals a media tab in the activity's main content container, both in
 * one transaction.
 */
package com.pi.testing.sdktesting.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pi.testing.sdktesting.R;

@SuppressLint("NewApi")
public class TabVideoBrowserFragment extends Fragment {
    
    private static final String TAG = TabVideoBrowserFragment.class.getSimpleName();
    private TabMediaFragment mTabMediaFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_media_browser, container, false);
        TextView textView = (TextView) view.findViewById(R.id.title);
        textView.setText("2017-8-10");
        Button back = (Button) view.findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "back btn on Click");
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();  
                FragmentTransaction transaction = fragmentManager.beginTransaction();  
                transaction.hide(TabVideoBrowserFragment.this);  
                // The media tab is created and added on this instance's first back press and only
                // shown on later presses. The field belongs to this instance, so each newly
                // created browser adds a tab of its own.
                if (mTabMediaFragment == null) {  
                    mTabMediaFragment = new TabMediaFragment();  
                    transaction.add(R.id.id_content, mTabMediaFragment);  
                } else {  
                    transaction.show(mTabMediaFragment);  
                }   
                // Commit applies the hide together with the add or show as one transaction.
                transaction.commit();  
            }
        });
      
        return view;
    } 
}
