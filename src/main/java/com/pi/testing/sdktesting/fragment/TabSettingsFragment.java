/*
 * Builds the settings tab: a titled page whose transition-animation row opens a list dialog of 23
 * effect names. Picking an entry shows a toast and writes the name into the row's label. If the
 * shared SDK from GlobalConstants exists, the pick also applies the matching animation through it.
 * The dialog's list position is what GlobalConstants.getAnimationType maps to an SDK type.
 */
package com.pi.testing.sdktesting.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pi.pipanosdk.PiPanoSDK;
import com.pi.testing.sdktesting.R;
import com.pi.testing.sdktesting.common.GlobalConstants;

@SuppressLint("NewApi")
public class TabSettingsFragment extends Fragment {

    private static final String TAG = TabSettingsFragment.class.getSimpleName();
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View settingsLayout = inflater.inflate(R.layout.fragment_tab_settings, container, false);
        
        TextView title = (TextView) settingsLayout.findViewById(R.id.title); 
        title.setText("设置");
        
        // The label starts with the same text as entry 0 of the dialog list. It is a fixed
        // starting value, not read back from the SDK's current setting.
        final TextView defaultAnima = (TextView) settingsLayout.findViewById(R.id.imageView00); 
        defaultAnima.setText("关闭");
        
        RelativeLayout rl = (RelativeLayout) settingsLayout.findViewById(R.id.transition_animation);
        rl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()); // 获取Builder对象
                builder.setIcon(R.drawable.icon);                                     // 设置对话框图标
                builder.setTitle("选择动画效果");                                       // 设置显示标题
                // Each entry's array position becomes the dialog's "which" index. That index, not
                // the displayed text, is what gets mapped to an SDK animation type, so reordering
                // entries changes which effect each name applies.
                final String[] animations = {
                        "关闭",              //0
                        "交叉缩放",           //1
                        "3D魔方",           //2
                        "毁灭",              //3
                        "彩色褪色",           //4
                        "灰度褪色",           //5
                        "闪光",              //6
                        "翻转",              //7
                        "折叠",              //8
                        "开门",              //9
                        
                        "抖动",              //10
                        "模糊",              //11
                        "马赛克",            //12
                        "页面卷曲",          //13
                        "高级页面卷曲",      //14
                        "像素化",            //15
                        "辐射状",            //16
                        "随机网格",          //17
                        "圆形展开",          //18
                        
                        "线性展开",          //19
                        "页面交换",          //20
                        "心形",              //21
                        "波浪"};             //22

                builder.setItems(animations, new DialogInterface.OnClickListener() {
                    
                    public void onClick(DialogInterface dialog, int which) {
                        // "which" is the tapped row's position in animations, and it indexes both
                        // the toast text and the label.
                        Toast.makeText(getActivity(), "选择的动画为：" + animations[which],Toast.LENGTH_SHORT).show();
                        defaultAnima.setText("" + animations[which]);
                        // The SDK is fetched at tap time, not when the view is built, so an SDK
                        // created after this page opened still receives the choice. If there is
                        // none, only the label and toast change.
                        PiPanoSDK mPiPanoSDK = GlobalConstants.getmPiPanoSDK();
                        if(mPiPanoSDK != null) {
                            // setting animation style
                            mPiPanoSDK.setTransitionAnimation(GlobalConstants.getAnimationType(which));
                        }
                    }
                });
                builder.show(); // 让弹出框显示
            }
        });
        
        return settingsLayout;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void showTmsg(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }
}
