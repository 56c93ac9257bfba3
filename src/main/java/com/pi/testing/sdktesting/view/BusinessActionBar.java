/*
 * Drives a bar of four buttons (input source, show mode, filter and animation), each of which
 * toggles a panel when clicked. The input source button shows or hides its own items layout. The
 * other three share one horizontal strip. Its contents are built from the SDK's type lists and
 * pushed into the BusinessExtendItems instance, together with a mode and the last selected index
 * kept in GlobalConstants. Every handler first resets all four buttons to their idle look,
 * highlights its own wrapper, then closes the other panels and clears their flags. A second click
 * on the same button closes its panel.
 */
package com.pi.testing.sdktesting.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pi.pipanosdk.common.PiFilterModeType;
import com.pi.pipanosdk.common.PiTransitionEffectType;
import com.pi.pipanosdk.common.PiViewModeType;
import com.pi.pipanosdk.common.TypeNode;
import com.pi.testing.sdktesting.R;
import com.pi.testing.sdktesting.bean.BusinessItem;
import com.pi.testing.sdktesting.common.GlobalConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BusinessActionBar {
    private static final String TAG = BusinessActionBar.class.getSimpleName();

    private Activity mActivity;

    private final TextView mInputSourceBtn;
    private final LinearLayout mInputSourceLL;
    private final TextView mShowModeBtn;
    private final LinearLayout mShowModeLL;
    private final TextView mAnimationBtn;
    private final LinearLayout mAnimationLL;
    private final TextView mFilterBtn;
    private final LinearLayout mFilterLL;

    private final LinearLayout mInputSourceItems;

    private LinearLayout mLLHorizontalScrollView;
    private MyHorizontalScrollView mHorizontalScrollView;
    /**
     * Open flags for the four panels. Each handler toggles its own flag and clears the other
     * three, so at most one is true. Because show mode, filter and animation share one strip,
     * switching between them reloads the strip instead of closing it.
     */
    private boolean mSourceItemsOpened = false;
    private boolean mShowModeOpened = false;
    private boolean mFilterOpened = false;
    private boolean mAnimationOpened = false;

    /**
     * Looks up the bar's views in the activity's already inflated layout, so the content view must
     * be set first, then wires each button to its handler. In the input source, show mode and
     * animation labels, the first space becomes a line break: a label "A B" shows as two lines,
     * and a label without a space is unchanged. The filter label is not split.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public BusinessActionBar(final Activity activity) {
        this.mActivity = activity;

        this.mLLHorizontalScrollView = activity.findViewById(R.id.ll_horizontalScrollView);
        this.mHorizontalScrollView = activity.findViewById(R.id.id_horizontalScrollView);

        this.mInputSourceItems = activity.findViewById(R.id.pi_input_source_items);

        mInputSourceBtn = activity.findViewById(R.id.input_source);
        String textTmp = (String) mInputSourceBtn.getText();
        mInputSourceBtn.setText(textTmp.replaceFirst(" ", "\n"));
        // All four buttons get the same size; the float overload of setTextSize reads it as scaled
        // pixels.
        float testSize = 13.0f;
        mInputSourceBtn.setTextSize(testSize);

        mInputSourceLL = activity.findViewById(R.id.input_source_ll);
        mShowModeLL = activity.findViewById(R.id.show_mode_ll);
        mAnimationLL = activity.findViewById(R.id.animation_ll);
        mFilterLL = activity.findViewById(R.id.filter_ll);

        mInputSourceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleInputSourceClick();
            }
        });

        mShowModeBtn = activity.findViewById(R.id.show_mode);
        textTmp = (String) mShowModeBtn.getText();
        mShowModeBtn.setText(textTmp.replaceFirst(" ", "\n"));
        mShowModeBtn.setTextSize(testSize);
        mShowModeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleShowModeClick();
            }
        });

        mFilterBtn = activity.findViewById(R.id.filter);
        mFilterBtn.setTextSize(testSize);
        mFilterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleFilterClick();
            }
        });

        mAnimationBtn = activity.findViewById(R.id.animation);
        textTmp = (String) mAnimationBtn.getText();
        mAnimationBtn.setText(textTmp.replaceFirst(" ", "\n"));
        mAnimationBtn.setTextSize(testSize);
        mAnimationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleAnimationClick();
            }
        });
    }

    /**
     * Returns all four buttons to their idle look: input source and show mode get the green
     * drawable, filter and animation the yellow one, and each wrapper layout loses its background.
     * Every handler calls this first, then moves its own highlight from the button to its wrapper.
     */
    private void resetBg() {
        mInputSourceBtn.setBackground(mActivity.getDrawable(R.drawable.green_btn));
        mInputSourceLL.setBackground(null);

        mShowModeBtn.setBackground(mActivity.getDrawable(R.drawable.green_btn));
        mShowModeLL.setBackground(null);

        mFilterBtn.setBackground(mActivity.getDrawable(R.drawable.yellow_btn));
        mFilterLL.setBackground(null);

        mAnimationBtn.setBackground(mActivity.getDrawable(R.drawable.yellow_btn));
        mAnimationLL.setBackground(null);
    }

    public void handleInputSourceClick() {
        resetBg();

        mInputSourceBtn.setBackground(null);
        mInputSourceLL.setBackground(mActivity.getDrawable(R.drawable.green_btn_active));

        // Hides the shared strip and clears its three flags, so a later show mode, filter or
        // animation click reloads it with fresh data.
        mLLHorizontalScrollView.setVisibility(View.GONE);
        mShowModeOpened = false;
        mFilterOpened = false;
        mAnimationOpened = false;
        // Toggle: the first click shows the source items, the next one hides them.
        if (mSourceItemsOpened) {
            mInputSourceItems.setVisibility(View.GONE);
            mSourceItemsOpened = false;
        } else {
            mInputSourceItems.setVisibility(View.VISIBLE);
            mSourceItemsOpened = true;
        }
    }

    public void handleShowModeClick() {
        resetBg();

        mShowModeBtn.setBackground(null);
        mShowModeLL.setBackground(mActivity.getDrawable(R.drawable.green_btn_active));

        mInputSourceItems.setVisibility(View.GONE);
        mSourceItemsOpened = false;
        mFilterOpened = false;
        mAnimationOpened = false;
        if (mShowModeOpened) {
            mLLHorizontalScrollView.setVisibility(View.GONE);
            mShowModeOpened = false;
        } else {
            // update pan data here
            List<BusinessItem> datas = new ArrayList<>();
            // The offered view types depend on the current input source. If the list is null,
            // nothing is loaded and the flag stays false, so the next click tries again.
            ArrayList<TypeNode> list = PiViewModeType.getAvailableList(GlobalConstants.getInputSource());

            if (list != null) {
                for (TypeNode i : list) {
                    BusinessItem item = new BusinessItem();
                    item.setName(i.name);
                    if (isZh(mActivity)) {
                        item.setNickName(i.desc_zh);
                    } else {
                        item.setNickName(i.desc_en);
                    }

                    // The image name comes from the English description. Any casing of "VR" maps
                    // straight to view_vr, since the rule below would give view_v_r. Other names
                    // get an underscore before each capital and are lowercased, e.g. FishEye gives
                    // view_fish_eye.
                    if (i.desc_en.equalsIgnoreCase("VR")) {
                        item.setImg("view_vr");
                    } else {
                        // camel case to underscore-separated lower case
                        String tmp = "view" + i.desc_en.replaceAll("[A-Z]", "_$0").toLowerCase();
                        item.setImg(tmp);
                    }
                    // The entry described as "none" (any case) is dropped, so strip positions
                    // count only the remaining types, and the saved mode index refers to those
                    // positions.
                    if (!i.desc_en.equalsIgnoreCase("none")) {
                        datas.add(item);
                    }
                }

                // make BusinessExtendItems data change
                BusinessExtendItems.getInstance().setMode(BusinessExtendItems.Mode.SHOW_MODE);
                // This is the position BusinessExtendItems saved on the last show mode tap, so
                // reopening the strip reselects it. The mode set just above routes taps on the new
                // items to the SDK's view mode call.
                int index = GlobalConstants.getmLastModeSelected();
                // Needs a BusinessExtendItems already built for this activity, since getInstance
                // returns only what its holder currently stores.
                BusinessExtendItems.getInstance().setDataChange(datas, index);
                mLLHorizontalScrollView.setVisibility(View.VISIBLE);
                mShowModeOpened = true;
            }
        }
    }

    public void handleFilterClick() {
        resetBg();

        mFilterBtn.setBackground(null);
        mFilterLL.setBackground(mActivity.getDrawable(R.drawable.yellow_btn_active));

        mInputSourceItems.setVisibility(View.GONE);
        mSourceItemsOpened = false;
        mShowModeOpened = false;
        mAnimationOpened = false;
        if (mFilterOpened) {
            mLLHorizontalScrollView.setVisibility(View.GONE);
            mFilterOpened = false;
        } else {
            // update pan data here
            List<BusinessItem> datas = new ArrayList<>();
            // Unlike show mode, the filter list does not depend on the input source. Every entry
            // is kept, and its image is filter_ plus the lowercased English description, e.g. Mono
            // gives filter_mono.
            ArrayList<TypeNode> list = PiFilterModeType.getmAvailableList();

            for (TypeNode i : list) {
                BusinessItem item = new BusinessItem();
                item.setName(i.name);
                if (isZh(mActivity)) {
                    item.setNickName(i.desc_zh);
                } else {
                    item.setNickName(i.desc_en);
                }
                String tmp = i.desc_en.toLowerCase();
                item.setImg("filter_" + tmp);

                datas.add(item);
            }

            // make BusinessExtendItems data change
            BusinessExtendItems.getInstance().setMode(BusinessExtendItems.Mode.FILTER);
            // Restores the position saved on the last filter tap.
            int index = GlobalConstants.getmLastFilterSelected();
            BusinessExtendItems.getInstance().setDataChange(datas, index);
            mLLHorizontalScrollView.setVisibility(View.VISIBLE);

            mFilterOpened = true;
        }
    }

    public void handleAnimationClick() {
        resetBg();

        mAnimationBtn.setBackground(null);
        mAnimationLL.setBackground(mActivity.getDrawable(R.drawable.yellow_btn_active));

        mInputSourceItems.setVisibility(View.GONE);
        mSourceItemsOpened = false;
        mShowModeOpened = false;
        mFilterOpened = false;
        if (mAnimationOpened) {
            mLLHorizontalScrollView.setVisibility(View.GONE);
            mAnimationOpened = false;
        } else {
            // update pan data here
            List<BusinessItem> datas = new ArrayList<>();
            Log.d(TAG, "datas : " + datas);
            // Every transition entry is kept, and its image is trans_ plus the lowercased English
            // description.
            ArrayList<TypeNode> list = PiTransitionEffectType.getmAvailableList();
            Log.d(TAG, "list : " + list);

            for (TypeNode i : list) {
                BusinessItem item = new BusinessItem();
                item.setName(i.name);
                if (isZh(mActivity)) {
                    item.setNickName(i.desc_zh);
                } else {
                    item.setNickName(i.desc_en);
                }
                String tmp = i.desc_en.toLowerCase();
                item.setImg("trans_" + tmp);

                Log.d(TAG, "TypeNode i : " + i.name);
                datas.add(item);
            }

            // make BusinessExtendItems data change
            BusinessExtendItems.getInstance().setMode(BusinessExtendItems.Mode.ANIMATION);
            // Restores the position saved on the last animation tap.
            int index = GlobalConstants.getmLastAnimeSelected();
            BusinessExtendItems.getInstance().setDataChange(datas, index);
            mLLHorizontalScrollView.setVisibility(View.VISIBLE);

            mAnimationOpened = true;
        }
    }

    /**
     * Reads the language of the resources' configuration locale. Locale language codes are
     * lowercase, so a Chinese locale gives "zh" and selects the Chinese descriptions; other
     * languages get the English ones.
     */
    private boolean isZh(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        Log.d(TAG, "language = " + language);
        return language.endsWith("zh");
    }
}
