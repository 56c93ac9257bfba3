/*
 * Shows a fixed, built-in list of picture groups and opens a picture browser when a row is tapped.
 * onCreate fetches the shared SDK handle from GlobalConstants. onCreateView then builds the sample
 * data, wraps it in a PictureCategoryAdapter and attaches the click listener. A tap shows the
 * row's item as a toast. It then replaces the activity's id_content container with a new
 * TabPictureBrowserFragment that carries the row id in its arguments, and records that change on
 * the back stack.
 */
package com.pi.testing.sdktesting.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.pi.pipanosdk.PiPanoSDK;
import com.pi.testing.sdktesting.PictureCategory;
import com.pi.testing.sdktesting.PictureCategoryAdapter;
import com.pi.testing.sdktesting.R;
import com.pi.testing.sdktesting.common.GlobalConstants;

import java.util.ArrayList;

public class PictureMediaFragment extends Fragment {
    private static final String TAG = PictureMediaFragment.class.getSimpleName();
    private static boolean mIsConnect = false ;
    private ListView mListView = null;
    private PictureCategoryAdapter mCustomBaseAdapter = null;
    private View mView;
    private TabPictureBrowserFragment mTabPictureBrowserFragment;

    private PiPanoSDK mPiPanoSDK = null;
    private GlobalConstants.RunMode_E mRunMode = GlobalConstants.RunMode_E.PREVIEW;
    private boolean mRecording = false;
    private double mSeekOffset = 0.0f;

    /**
     * In the fragment lifecycle this runs after onCreate, so mPiPanoSDK is already fetched.
     * Inflating with a null root means layout parameters on the layout's root element are not
     * applied, and the view is not attached here; the caller attaches the returned view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // 加载布局文件
        mView = inflater.inflate(R.layout.fragment_media_picture, null);
        // 获取ListView
        mListView = (ListView) mView.findViewById(R.id.listView1);
        // 设置数据
        ArrayList<PictureCategory> itemDataList = getData();
        // 创建adapter
        mCustomBaseAdapter = new PictureCategoryAdapter(getActivity(), itemDataList);
        // 设置自定义Adapter
        mListView.setAdapter(mCustomBaseAdapter);
        // 装配点击事件
        mListView.setOnItemClickListener(new ItemClickListener());


        return mView;
    }

        @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copied once. If setmPiPanoSDK is called later, this fragment keeps the earlier value,
        // which is null when nothing had been set yet.
        mPiPanoSDK = GlobalConstants.getmPiPanoSDK();
    }

    /**
     * Init Data
     *
     * @return ArrayList<PictureCategory>
     */
    private ArrayList<PictureCategory> getData() {
        // Hard-coded sample data: four groups holding 4, 2, 8 and 9 items, all labelled "14.5M".
        // Groups are added in declaration order and are not sorted by their titles.
        ArrayList<PictureCategory> category = new ArrayList<PictureCategory>();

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

        category.add(categoryOne);
        category.add(categoryTwo);
        category.add(categoryThree);
        category.add(categoryFour);

        return category;
    }

    /**
     * 添加ListView中item的监听
     *
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d(TAG, "onItemClick position = " + position);
            // 显示点击的项名称
            Toast.makeText(getActivity(), (String) mCustomBaseAdapter.getItem(position), Toast.LENGTH_SHORT).show();
            // Uses the activity's fragment manager, not the child manager. id_content is therefore
            // looked up among the activity's views, and the whole container content is swapped,
            // not just this list.
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // A new browser fragment is built on every tap, so nothing from a previous one is
            // reused.
            TabPictureBrowserFragment df = new TabPictureBrowserFragment();

            //利用Bundle对象来传递参数
            Bundle bundle = new Bundle();
            // The ListView passes in the adapter's item id for the row. It is stored under the key
            // "id" so the new fragment can read it from its arguments.
            bundle.putLong("id", id);
            df.setArguments(bundle);

            transaction.replace(R.id.id_content, df);
            // The back stack entry lets Back undo the replace and restore the previous fragment
            // instead of leaving the activity.
            transaction.addToBackStack(null);
            // commit only schedules the transaction. It runs later on the main thread, after this
            // method returns.
            transaction.commit();
            Log.d(TAG, "onItemClick， " + "mPiPanoSDK == " + mPiPanoSDK);
        }
    }
}
