/*
 * Binds four input-source buttons in the current activity's layout. On a tap, a button is
 * highlighted, the chosen source and click index are recorded in GlobalConstants, BusinessActivity
 * is asked to open the matching photo, video or camera stream, and a view mode valid for that
 * source is picked. The constructor looks up every view by id, so it must run after the activity's
 * layout is set; it also stores the activity and itself in statics that getInstance and release
 * read. handleMode keeps the previously shown mode if the new source allows it, tells the SDK,
 * syncs the selection index in HorizontalScrollViewAdapter and sets a localized tip.
 */
package com.pi.testing.sdktesting.view;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pi.pipanosdk.PiPanoSDK;
import com.pi.pipanosdk.common.PiViewModeType;
import com.pi.pipanosdk.common.TypeNode;
import com.pi.testing.sdktesting.R;
import com.pi.testing.sdktesting.activity.BusinessActivity;
import com.pi.testing.sdktesting.common.GlobalConstants;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 加载资源源模式的定制切换
 */
public class BusinessSourceItems {
    private static final String TAG = BusinessSourceItems.class.getSimpleName();
    /**
     * Marker for the camera button; handleMode looks up its modes as OneEye but picks the camera
     * tip for it.
     */
    private static final String DEVICE_LEN = "DEVICE_LEN";
    /**
     * Static, so release can compare against it and it outlives one instance; each constructor
     * call overwrites it with the newest activity.
     */
    private static Activity mActivity;

    private LinearLayout mSingleEyeLinear;
    private LinearLayout mDoubleEyeLinear;
    private LinearLayout mFullPanoLinear;
    private LinearLayout mDeviceLenLinear;

    private ImageView mSingleEyeImg;
    private ImageView mDoubleEyeImg;
    private ImageView mFullPano21Img;
    private ImageView mDeviceLenImg;

    private BusinessSourceItems() {
    }

    private static class NestClass {
        /**
         * The instance of the newest activity, set by the constructor; null before the first one
         * and after release.
         */
        private static BusinessSourceItems mBusinessSourceBar;
    }

    /**
     * Called when an activity is destroyed, so the statics keep neither it nor its views; a newer
     * activity's instance stays.
     */
    public static void release(Activity activity) {
        if (mActivity == activity) {
            mActivity = null;
            NestClass.mBusinessSourceBar = null;
        }
    }

    /**
     * Returns the holder's instance, the one of the newest activity.
     */
    public static BusinessSourceItems getInstance() {

        return NestClass.mBusinessSourceBar;
    }

    public BusinessSourceItems(Activity activity) {
        mActivity = activity;
        NestClass.mBusinessSourceBar = this;
        LinearLayout sourceLayout = mActivity.findViewById(R.id.pi_input_source_items);

        mSingleEyeLinear = mActivity.findViewById(R.id.single_eye);
        mDoubleEyeLinear = mActivity.findViewById(R.id.double_eye);
        mFullPanoLinear = mActivity.findViewById(R.id.full_pano);

        mDeviceLenLinear = mActivity.findViewById(R.id.device_len);

        mSingleEyeImg = mActivity.findViewById(R.id.single_eye_img);
        mDoubleEyeImg = mActivity.findViewById(R.id.double_eye_img);
        mFullPano21Img = mActivity.findViewById(R.id.full_pano_img);
        mDeviceLenImg = mActivity.findViewById(R.id.device_len_img);

        //设置分行显示，需要显示\n
        TextView singleEyeText = mActivity.findViewById(R.id.single_eye_text);
        // The cast holds only if the layout text is a plain String. replaceFirst takes a regex,
        // and a single space matches the first space only, so "One Eye" would become two lines.
        String singleEyeStr = (String) singleEyeText.getText();
        singleEyeText.setText(singleEyeStr.replaceFirst(" ", "\n"));

        TextView doubleEyeText = mActivity.findViewById(R.id.double_eye_text);
        String doubleEyeStr = (String) doubleEyeText.getText();
        doubleEyeText.setText(doubleEyeStr.replaceFirst(" ", "\n"));

        TextView fullPanoText = mActivity.findViewById(R.id.full_pano_text);
        String fullPanoStr = (String) fullPanoText.getText();
        fullPanoText.setText(fullPanoStr.replaceFirst(" ", "\n"));

        TextView deviceLenText = mActivity.findViewById(R.id.device_len_text);
        String deviceLenStr = (String) deviceLenText.getText();
        deviceLenText.setText(deviceLenStr.replaceFirst(" ", "\n"));

        mSingleEyeLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "mSingleEyeLinear");
                // resetBg first puts every button back to its idle icon with no background, so
                // only the tapped one ends up active; its icon is then cleared so the active
                // background alone shows.
                resetBg();
                mSingleEyeLinear.setBackground(mActivity.getResources().getDrawable(R.drawable.source_one_eye_active));
                mSingleEyeImg.setImageDrawable(null);
                // The global source and index are set before the activity opens the source and
                // before handleMode runs; indexes 0 to 3 follow the button order.
                GlobalConstants.setInputSource(GlobalConstants.InputSource.SingleEye);
                GlobalConstants.setClickIndex(0);
                ((BusinessActivity) mActivity).openPhoto(null,"OneEye");
                // Passes the source key PiViewModeType expects; the tip branch in handleMode
                // matches the same string.
                handleMode("OneEye");
            }
        });

        mDoubleEyeLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "mDoubleEyeLinear");
                resetBg();
                mDoubleEyeLinear.setBackground(mActivity.getResources().getDrawable(R.drawable.source_two_eye_active));
                mDoubleEyeImg.setImageDrawable(null);
                GlobalConstants.setInputSource(GlobalConstants.InputSource.DoubleEyes);
                GlobalConstants.setClickIndex(1);
                ((BusinessActivity) mActivity).openVideo();
                handleMode("TwoEye");
            }
        });

        mFullPanoLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "mFullPanoLinear");
                resetBg();
                mFullPanoLinear.setBackground(mActivity.getResources().getDrawable(R.drawable.source_full21_active));
                mFullPano21Img.setImageDrawable(null);
                GlobalConstants.setInputSource(GlobalConstants.InputSource.Full21);
                GlobalConstants.setClickIndex(2);
                ((BusinessActivity) mActivity).openPhoto("full21_image.jpg","Full21");
                handleMode("Full21");
            }
        });

        mDeviceLenLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "mDeviceLenLinear");
                resetBg();
                mDeviceLenLinear.setBackground(mActivity.getResources().getDrawable(R.drawable.source_camera_active));
                mDeviceLenImg.setImageDrawable(null);
                // The camera reuses the SingleEye source, but index 3 keeps it apart from the
                // single-eye button.
                GlobalConstants.setInputSource(GlobalConstants.InputSource.SingleEye);
                GlobalConstants.setClickIndex(3);
                ((BusinessActivity) mActivity).startVideoStream();
                handleMode(DEVICE_LEN);
            }
        });
    }

    /**
     * Chooses the view mode for a source: the current show mode if it appears in the source's list
     * at index 1 or above, else the entry at index 1. The list must hold at least two entries,
     * since index 1 can be read in any case. Example: with list [A, B, C] and current mode "c",
     * the loop stops at i = 2 because case is ignored, so selection 1 is stored and C is applied;
     * a current mode of "A" or "X" falls back to i = 1, B.
     */
    private void handleMode(String inputSourceType) {
        int i = 0;
        String showMode = GlobalConstants.getCurrentShowMode();
        String sourceType = inputSourceType;

        if (DEVICE_LEN.equalsIgnoreCase(sourceType)) {
            sourceType = "OneEye";
        }
        ArrayList<TypeNode> allViewMode = PiViewModeType.getAvailableList(sourceType);
        // Starts at 1, so entry 0 is never chosen, even when it matches the current mode.
        for (i = 1; i < allViewMode.size(); i++) {
            if (allViewMode.get(i).name.equalsIgnoreCase(showMode)) {
                break;
            }
        }
        // i equals the size only when the loop found no match.
        if (i < allViewMode.size()) {
            Log.d(TAG, "说明模式存在");
        } else {
            Log.d(TAG, "说明模式不存在");
            i = 1;
        }
        // Selection indexes are one below the list index, so list entry 1 is selection 0 for
        // HorizontalScrollViewAdapter.
        HorizontalScrollViewAdapter.mLastSelected = i - 1;
        GlobalConstants.setmLastModeSelected(i - 1);
        PiPanoSDK solution = GlobalConstants.getmPiPanoSDK();
        // With no SDK instance yet, the applied mode and the current show mode stay unchanged, but
        // the selection and the tip are still updated.
        if (solution != null) {
            Log.d(TAG, "setViewMode : " + allViewMode.get(i).name);
            solution.setViewMode(allViewMode.get(i).name);
            // 当前渲染模式
            GlobalConstants.setCurrentShowMode(allViewMode.get(i).name);
        }
        String tipStr = "";
        // Tip text follows the device language: the Chinese description for a zh locale, English
        // otherwise.
        if (isZh(mActivity)) {
            tipStr = allViewMode.get(i).desc_zh;
        } else {
            tipStr = allViewMode.get(i).desc_en;

        }
        // Branches on the original argument, not sourceType, so DEVICE_LEN reaches the camera tip
        // in the final else.
        if (inputSourceType.equalsIgnoreCase("OneEye")) {
            BusinessActivity.setTips(mActivity.getResources().getString(R.string.one_eye_picture) + "-" + tipStr);
            Log.d(TAG, mActivity.getResources().getString(R.string.one_eye_picture) + "-" + tipStr);
        } else if (inputSourceType.equalsIgnoreCase("TwoEye")) {
            BusinessActivity.setTips(mActivity.getResources().getString(R.string.two_eye_video) + "-" + tipStr);
            Log.d(TAG, mActivity.getResources().getString(R.string.two_eye_video) + "-" + tipStr);
        } else if (inputSourceType.equalsIgnoreCase("Full21")) {
            BusinessActivity.setTips(mActivity.getResources().getString(R.string.full21_picture) + "-" + tipStr);
            Log.d(TAG, mActivity.getResources().getString(R.string.full21_picture) + "-" + tipStr);
        } else {
            BusinessActivity.setTips(mActivity.getResources().getString(R.string.open_camera) + "-" + tipStr);
            Log.d(TAG, mActivity.getResources().getString(R.string.open_camera) + "-" + tipStr);
        }
    }

    private void resetBg() {
        mSingleEyeLinear.setBackground(null);
        mDoubleEyeLinear.setBackground(null);
        mFullPanoLinear.setBackground(null);
        mDeviceLenLinear.setBackground(null);

        mSingleEyeImg.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.source_one_eye));
        mDoubleEyeImg.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.source_two_eye));
        mFullPano21Img.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.source_full21));
        mDeviceLenImg.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.source_camera));
    }

    private boolean isZh(Context context) {
        // Locale.getLanguage gives a lowercase code such as "zh" or "en", so "zh" returns true and
        // "en" false.
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        Log.d(TAG, "language = " + language);
        if (language.endsWith("zh"))
            return true;
        else
            return false;
    }
}
