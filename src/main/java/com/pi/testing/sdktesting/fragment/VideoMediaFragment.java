/*
 * getData builds category objects in memory, and onCreateView hands them to PictureCategoryAdapter
 * and attaches ItemClickListener to the list. A tap toasts the adapter's item at that position and
 * swaps the visible page inside the activity's content container: the parent fragment is hidden
 * and a fresh TabVideoBrowserFragment is added. That browser's own back button later hides it and
 * shows a media tab.
 */
package com.pi.testing.sdktesting.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.pi.testing.sdktesting.PictureCategory;
import com.pi.testing.sdktesting.PictureCategoryAdapter;
import com.pi.testing.sdktesting.R;

import java.util.ArrayList;

/**
 * Media page listing videos grouped by date, built from fixed sample data; tapping a row opens the
 * video browser.
 */
public class VideoMediaFragment extends Fragment{
    
    private static final String TAG = VideoMediaFragment.class.getSimpleName();

    private View mView;
    private ListView mListView;
    private PictureCategoryAdapter mCustomBaseAdapter;
    private TabVideoBrowserFragment mTabVideoBrowserFragment;  
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so no container is used to resolve the root's own layout
        // attributes. The view is kept in mView and returned for the fragment to attach.
        mView = inflater.inflate(R.layout.fragment_media_video, null);
        mListView =  (ListView) mView.findViewById(R.id.listView1);
        ArrayList<PictureCategory> listData = getData();
        mCustomBaseAdapter = new PictureCategoryAdapter(getActivity(), listData);
        mListView.setAdapter(mCustomBaseAdapter);
        mListView.setOnItemClickListener(new ItemClickListener());
        return mView;
    }
    
    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
            Log.d(TAG, "on Item Click..position = " + position);
            // The item at the tapped position is cast to String for the toast; an item of any
            // other type would throw here, before the page switch.
            Toast.makeText(getActivity(), (String)mCustomBaseAdapter.getItem(position), Toast.LENGTH_SHORT).show();
            // Opened over the hidden media tab (this page's parent) in R.id.id_content, with no
            // back stack, as the browser's own back expects: it hides itself and shows a media tab.
            mTabVideoBrowserFragment = new TabVideoBrowserFragment();
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.hide(getParentFragment());
            transaction.add(R.id.id_content, mTabVideoBrowserFragment);
            transaction.commit();
        }
        
    }
    
    /**
     * Returns four categories in the order they are added below, not sorted by their titles. They
     * hold 4, 2, 8 and 9 identical size labels, 23 entries in all.
     */
    private ArrayList<PictureCategory> getData() {
        ArrayList<PictureCategory> listData = new ArrayList<PictureCategory>();
        PictureCategory categoryOne = new PictureCategory("2017-8-10");
        categoryOne.addItem("14.5M");
        categoryOne.addItem("14.5M");
        categoryOne.addItem("14.5M");
        categoryOne.addItem("14.5M");

        
        PictureCategory categoryTwo = new PictureCategory("2017-8-19");
        categoryTwo.addItem("14.5M");
        categoryTwo.addItem("14.5M");
        
        
        PictureCategory categoryThree = new PictureCategory("2017-8-8");
        categoryThree.addItem("14.5M");
        categoryThree.addItem("14.5M");
        categoryThree.addItem("14.5M");
        categoryThree.addItem("14.5M");
        
        categoryThree.addItem("14.5M");
        categoryThree.addItem("14.5M");
        categoryThree.addItem("14.5M");
        categoryThree.addItem("14.5M");

        PictureCategory categoryFour = new PictureCategory("2017-8-7");
        categoryFour.addItem("14.5M");
        categoryFour.addItem("14.5M");
        categoryFour.addItem("14.5M");
        categoryFour.addItem("14.5M");     
        
        categoryFour.addItem("14.5M");
        categoryFour.addItem("14.5M");
        categoryFour.addItem("14.5M");
        categoryFour.addItem("14.5M");
        
        categoryFour.addItem("14.5M");
        
        listData.add(categoryOne);
        listData.add(categoryTwo);
        listData.add(categoryThree);
        listData.add(categoryFour);

        return listData;
    }

}
