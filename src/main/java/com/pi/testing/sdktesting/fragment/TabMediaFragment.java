/*
 * Hosts a two-page pager, pictures and then videos, with a row of tab titles and an underline
 * image that slides under the selected title. onCreateView measures the screen to work out the
 * underline's two positions and wires the title clicks. It then builds the pager with both child
 * fragments and slides the underline to the first tab. A title click only moves the pager. The
 * page-change listener then recolors the titles and animates the underline, using mCurrIndex to
 * know which tab it came from.
 */
package com.pi.testing.sdktesting.fragment;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.pi.testing.sdktesting.MediaFragmentPagerAdapter;
import com.pi.testing.sdktesting.R;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class TabMediaFragment extends Fragment{
    private static final String TAG = TabMediaFragment.class.getSimpleName();

    Fragment mPictureFragment;
    Fragment mVideoFragment;

    public static final int mNum = 2;
    private ViewPager mPager;// 页卡内容
    private ArrayList<Fragment> mFragmentsList;
    private ImageView mIvBottomLine;
    private TextView mTvTabPictures, mTvTabVideos;
    private int mOffset = 0;// 动画图片偏移量
    private int mCurrIndex = 0;// 当前页卡编号
    private int mBottomLineWidth;// 动画图片宽度
    private int mPositionOne;// 页卡1 -> 页卡2 偏移量
    /**
     * Kept as a field because the page listener sets title colors long after onCreateView returns.
     */
    Resources mResources;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // 加载布局文件
        View view = inflater.inflate(R.layout.fragment_tab_media, null);

        // Order matters: initWidth computes mOffset and mPositionOne and finds mIvBottomLine, and
        // initTextView sets mTvTabVideos, all used just below.
        mResources = getResources();
        initWidth(view);
        initTextView(view);
        initViewPager(view);

        // Slides from the second tab's position to the first, so a new view opens with the
        // underline under Pictures. setFillAfter keeps it at the end point after the 300 ms run;
        // without it the image would snap back to its layout position.
        TranslateAnimation animation = new TranslateAnimation(mPositionOne, mOffset, 0, 0);
        // Only the Videos title is set here. The Pictures title keeps its layout color until a
        // page change.
        mTvTabVideos.setTextColor(mResources.getColor(R.color.lightwhite));
        animation.setFillAfter(true);
        animation.setDuration(300);
        mIvBottomLine.startAnimation(animation);

        return view;
    }

    /**
     * 顶部Tab标签点击事件
     *
     */
    public class MediaOnClickListener implements View.OnClickListener {
        /**
         * Page index given to the constructor: 0 for the Pictures title and 1 for Videos.
         */
        private int index = 0;

        public MediaOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            Log.d(TAG, "on Cilck, index = " + index);
            // Only moves the pager. Title colors and the underline change in onPageSelected, which
            // ViewPager fires only when this index differs from the current page.
            mPager.setCurrentItem(index);
        }
    }

    private void initTextView(View parentView) {
        mTvTabPictures = (TextView) parentView.findViewById(R.id.tv_tab_1);
        mTvTabVideos = (TextView) parentView.findViewById(R.id.tv_tab_2);

        mTvTabPictures.setOnClickListener(new MediaOnClickListener(0));
        mTvTabVideos.setOnClickListener(new MediaOnClickListener(1));
    }

    private void initViewPager(View parentView) {
        mPager = (ViewPager) parentView.findViewById(R.id.vPager);
        mFragmentsList = new ArrayList<Fragment>();

        // Pictures is added first and videos second, matching the indexes 0 and 1 that the title
        // listeners pass.
        mPictureFragment = new PictureMediaFragment();
        mVideoFragment = new VideoMediaFragment();

        mFragmentsList.add(mPictureFragment);
        mFragmentsList.add(mVideoFragment);

        // The child manager is used because the pages live inside this fragment.
        FragmentManager mgr = getChildFragmentManager();

        MediaFragmentPagerAdapter mPagerAdapter = new MediaFragmentPagerAdapter(mgr, mFragmentsList);
        mPager.setAdapter(mPagerAdapter);
        mPager.setOnPageChangeListener(new MediaOnPageChangeListener());
        // Selecting the current page 0 does not call onPageSelected, so the initial underline
        // comes from onCreateView; a view made again starts from page 0 as well.
        mCurrIndex = 0;
        mPager.setCurrentItem(0);//设置显示第一个页卡
    }

    /**
     * 初始位置
     *
     */
    private void initWidth(View parentView) {
        mIvBottomLine = (ImageView) parentView.findViewById(R.id.iv_bottom_line);
        // Reads the width set in the layout, so the layout must give a fixed size. MATCH_PARENT or
        // WRAP_CONTENT come through as negative constants and would skew the offsets.
        mBottomLineWidth = mIvBottomLine.getLayoutParams().width;

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        // Each tab takes half the screen. mOffset centers the underline in the left half, and
        // mPositionOne is the same spot in the right half. Example: screenW 1080 and a width of
        // 200 give mOffset (540 - 200) / 2 = 170 and mPositionOne 540 + 170 = 710.
        mOffset = (screenW / 2 - mBottomLineWidth) / 2;
        mPositionOne = (screenW / 2) + mOffset;
    }

    /**
     * 页卡切换监听
     *
     */
    public class MediaOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // position must be 0 or 1 and must differ from mCurrIndex. Otherwise no case builds an
            // animation and it is still null when used below.
            Animation animation = null;
            switch (position) {
                case 0:
                    if (mCurrIndex == 1) {
                        animation = new TranslateAnimation(mPositionOne, mOffset, 0, 0);
                        mTvTabVideos.setTextColor(mResources.getColor(R.color.lightwhite));
                    }
                    // The new tab's title turns white, and the tab being left is dimmed to
                    // lightwhite inside the branch above.
                    mTvTabPictures.setTextColor(mResources.getColor(R.color.white));
                    break;
                case 1:
                    if (mCurrIndex == 0) {
                        animation = new TranslateAnimation(mOffset, mPositionOne, 0, 0);
                        mTvTabPictures.setTextColor(mResources.getColor(R.color.lightwhite));
                    }
                    mTvTabVideos.setTextColor(mResources.getColor(R.color.white));
                    break;
            }
            // Updated after the switch, which needs the previous tab, and before the animation
            // starts.
            mCurrIndex = position;
            animation.setFillAfter(true);
            animation.setDuration(300);
            mIvBottomLine.startAnimation(animation);
        }
    }
}
