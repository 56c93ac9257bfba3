/*
 * Holds the horizontal strip of selectable items and turns a tap on an item into an SDK call. The
 * public constructor builds the strip for an activity and publishes the instance through a static
 * holder for getInstance; release drops it when that activity goes. BusinessActionBar sets a mode
 * and then replaces the data along with a selected index. Item taps are routed by that mode to
 * view mode, image filter or transition animation. The chosen position is saved in
 * GlobalConstants, and handleClick moves the highlight from the old item to the new one.
 */
package com.pi.testing.sdktesting.view;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.pi.pipanosdk.PiPanoSDK;
import com.pi.testing.sdktesting.R;
import com.pi.testing.sdktesting.activity.BusinessActivity;
import com.pi.testing.sdktesting.bean.BusinessItem;
import com.pi.testing.sdktesting.common.GlobalConstants;

import java.util.ArrayList;
import java.util.List;

public class BusinessExtendItems {
    private static final String TAG = BusinessExtendItems.class.getSimpleName();
    /**
     * Static, the activity of the instance that the holder below keeps.
     */
    private static Activity mActivity;
    /**
     * Placeholder list handed to the adapter at construction; setDataChange gives the adapter a
     * new list rather than refilling this one.
     */
    private List<BusinessItem> mDatas = new ArrayList<>();
    private MyHorizontalScrollView mHorizontalScrollView;
    private HorizontalScrollViewAdapter mAdapter;

    public enum Mode {
        SHOW_MODE,
        FILTER,
        ANIMATION
    }

    /**
     * Null until setMode is called; while it is null, the click listener matches no branch and
     * taps do nothing.
     */
    private Mode mActionMode;

    private BusinessExtendItems() {
    }

    /**
     * Returns the most recently constructed instance, or null before the first one is built and
     * after its activity's release.
     */
    public static BusinessExtendItems getInstance() {
        return NestClass.mBusinessShowMode;
    }

    /**
     * Holds the instance of the newest activity, set by the constructor; null before the first
     * one and after release.
     */
    private static class NestClass {
        private static BusinessExtendItems mBusinessShowMode;
    }

    /**
     * Called when an activity is destroyed, so the statics keep neither it nor its views; a newer
     * activity's instance stays.
     */
    public static void release(Activity activity) {
        if (mActivity == activity) {
            mActivity = null;
            NestClass.mBusinessShowMode = null;
        }
    }

    /**
     * Registers itself as the shared instance before building anything, replacing any older
     * instance; the activity's layout must already contain the scroll view. The strip starts with
     * twenty placeholder items, which BusinessActionBar replaces the first time a panel opens.
     */
    public BusinessExtendItems(Activity activity) {
        mActivity = activity;
        NestClass.mBusinessShowMode = this;
        if (mDatas != null)
            mDatas.clear();

        for (int i = 0; i < 20; i++) {
            BusinessItem item = new BusinessItem();
            item.setName("ShowMode " + i);
            item.setImg("ShowMode.png");
            item.setNickName("展开昵称");
            mDatas.add(item);
        }

        mHorizontalScrollView = activity.findViewById(R.id.id_horizontalScrollView);
        mAdapter = new HorizontalScrollViewAdapter(activity, mDatas);

        // set listener
        mHorizontalScrollView.setCurrentImageChangeListener(new MyHorizontalScrollView.CurrentImageChangeListener() {
            @Override
            public void onCurrentImgChanged(int position, View viewIndicator) {
            }
        });

        mHorizontalScrollView.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                if (mActionMode == Mode.ANIMATION) {
                    handleAnimationClick(view, position);
                } else if (mActionMode == Mode.FILTER) {
                    handleFilterClick(view, position);
                } else if (mActionMode == Mode.SHOW_MODE) {
                    handleShowModeClick(view, position);
                }
            }
        });

        // init adapter
        mHorizontalScrollView.initDatas(mAdapter);
    }

    /**
     * The selected index is stored in the adapter before the data is replaced and the strip is
     * rebuilt from it. The scroll is posted to run 10 ms later at x = (index - 1) * 240, e.g.
     * index 3 gives 480 and index 1 gives 0.
     */
    public void setDataChange(List<BusinessItem> datas, final int index) {
        mAdapter.mLastSelected = index;
        mAdapter.setDatas(datas);
        mHorizontalScrollView.initDatas(mAdapter);
        mHorizontalScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // scroll to called-back pos
                mHorizontalScrollView.smoothScrollTo((index - 1) * 240, 0);
            }
        }, 10);
        Log.d(TAG, "setDataChange scroll to : " + (index - 1) * 240);
    }

    public void setMode(Mode mode) {
        mActionMode = mode;
    }

    /**
     * Acts only when the tapped position differs from the selected one, so tapping the current
     * view mode again does nothing; filter and animation taps reapply even the same item. A
     * position at or past the list's end is logged and ignored.
     */
    public void handleShowModeClick(View view, int position) {
        Log.d(TAG, "handleShowModeClick position : " + position);
        boolean changed = position != mAdapter.mLastSelected;
        if (changed) {
            PiPanoSDK sdk = GlobalConstants.getmPiPanoSDK();
            if (sdk != null) {
                List<BusinessItem> list = mAdapter.getDatas();

                if (list.size() <= position) {
                    Log.w(TAG, "list.size() <= position");
                    return;
                }
                BusinessItem item = list.get(position);
                sdk.setViewMode(item.getName());
                GlobalConstants.setCurrentShowMode(item.getName());
                String inputSourse = "";
                // The tip prefix names the input source by its click index, 0 to 3. Any other
                // index leaves the prefix empty, so the tip starts with the dash. The setTips call
                // requires the activity to be a BusinessActivity.
                if (GlobalConstants.getClickIndex() == 0) {
                    inputSourse = mActivity.getResources().getString(R.string.one_eye_picture);
                } else if (GlobalConstants.getClickIndex() == 1) {
                    inputSourse = mActivity.getResources().getString(R.string.two_eye_video);
                } else if (GlobalConstants.getClickIndex() == 2) {
                    inputSourse = mActivity.getResources().getString(R.string.full21_picture);
                } else if (GlobalConstants.getClickIndex() == 3) {
                    inputSourse = mActivity.getResources().getString(R.string.open_camera);
                }
                ((BusinessActivity) mActivity).setTips(inputSourse + "-" + item.getNickName());

                // Saved so that BusinessActionBar reopens the show mode strip at this position.
                GlobalConstants.setmLastModeSelected(position);
                handleClick(view, position);
            }
        }
    }

    /**
     * Applies the filter on every tap, including on the item already selected; a position at or
     * past the list's end is logged and ignored.
     */
    public void handleFilterClick(View view, int position) {
        Log.d(TAG, "handleFilterClick position : " + position);
        PiPanoSDK sdk = GlobalConstants.getmPiPanoSDK();
        if (sdk != null) {
            List<BusinessItem> list = mAdapter.getDatas();

            if (list.size() <= position) {
                Log.w(TAG, "list.size() <= position");
                return;
            }
            BusinessItem item = list.get(position);
            sdk.setImageFilter(item.getName());

            GlobalConstants.setmLastFilterSelected(position);
            handleClick(view, position);
        }
    }

    /**
     * Same flow as the filter handler, but it calls the SDK's transition animation setter and
     * saves the position for the animation panel.
     */
    public void handleAnimationClick(View view, int position) {
        Log.d(TAG, "handleAnimationClick position : " + position);
        PiPanoSDK sdk = GlobalConstants.getmPiPanoSDK();
        if (sdk != null) {
            List<BusinessItem> list = mAdapter.getDatas();

            if (list.size() <= position) {
                Log.w(TAG, "list.size() <= position");
                return;
            }
            BusinessItem item = list.get(position);
            sdk.setTransitionAnimation(item.getName());

            GlobalConstants.setmLastAnimeSelected(position);
            handleClick(view, position);
        }
    }

    /**
     * Looks up the old item's image through mLastSelected before that field is overwritten at the
     * end. The previously highlighted holder loses its background and gets its plain icon back.
     * The tapped holder, taken from the view's tag, gets as background the drawable named after
     * its image plus _active, and loses its icon: an image named N uses N_active. Relies on
     * mLastSelectedView already holding a holder.
     */
    private void handleClick(View view, int position) {
        List<BusinessItem> datas = mAdapter.getDatas();
        BusinessItem item = datas.get(mAdapter.mLastSelected);
        String last_img_name = item.getImg();
        item = datas.get(position);
        String new_img_name = item.getImg();

        // recover
        HorizontalScrollViewAdapter.ViewHolder lastHolder = mAdapter.mLastSelectedView;
        lastHolder.mLinearLayout.setBackground(null);
        lastHolder.mImg.setImageDrawable(mActivity.getDrawable(
                HorizontalScrollViewAdapter.getResourceByReflect(last_img_name)));

        // set this position selected
        HorizontalScrollViewAdapter.ViewHolder holder =
                (HorizontalScrollViewAdapter.ViewHolder) view.getTag();
        holder.mLinearLayout.setBackground(
                mActivity.getDrawable(HorizontalScrollViewAdapter.getResourceByReflect(
                        new_img_name + "_active")));
        holder.mImg.setImageDrawable(null);
        // Both fields are updated last, so the next tap restores this holder.
        mAdapter.mLastSelected = position;
        mAdapter.mLastSelectedView = holder;
    }
}
