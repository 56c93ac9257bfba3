package com.pi.testing.sdktesting.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.pi.testing.sdktesting.R;
import com.pi.testing.sdktesting.common.IOnFocusListenable;
import com.pi.testing.sdktesting.fragment.TabCameraFragment;
import com.pi.testing.sdktesting.fragment.TabMediaFragment;
import com.pi.testing.sdktesting.fragment.TabSettingsFragment;

/**
 * Screen with the camera, media and settings tabs in R.id.id_content above the bottom bar. Each
 * tab fragment is added once and then only hidden or shown, so the camera tab's SDK stays alive
 * while another tab (the media tab's picture browser) borrows its player view.
 */
public class TabsActivity extends AppCompatActivity implements View.OnClickListener {

    private static final int TAB_CAMERA = 0;
    private static final int TAB_MEDIA = 1;
    private static final int TAB_SETTINGS = 2;

    private TabCameraFragment mTabCameraFragment;
    private TabMediaFragment mTabMediaFragment;
    private TabSettingsFragment mTabSettingsFragment;

    private TextView mTabCamera;
    private TextView mTabMedia;
    private TextView mTabSettings;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);

        mTabCamera = (TextView) findViewById(R.id.id_tab_camera);
        mTabMedia = (TextView) findViewById(R.id.id_tab_media);
        mTabSettings = (TextView) findViewById(R.id.id_tab_settings);
        mTabCamera.setOnClickListener(this);
        mTabMedia.setOnClickListener(this);
        mTabSettings.setOnClickListener(this);

        // The camera tab is the first one shown and added.
        setSelect(TAB_CAMERA);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_tab_camera:
                setSelect(TAB_CAMERA);
                break;
            case R.id.id_tab_media:
                setSelect(TAB_MEDIA);
                break;
            case R.id.id_tab_settings:
                setSelect(TAB_SETTINGS);
                break;
            default:
                break;
        }
    }

    /**
     * Closes a browser that is on the back stack (the picture browser, which replaced the tabs),
     * hides every fragment in the container, the browsers included, then shows the chosen tab
     * (adding it on its first use) and marks its label.
     */
    private void setSelect(int tab) {
        // Does nothing when the back stack is empty. It runs before the transaction so a popped
        // browser is gone before the fragments are listed.
        getSupportFragmentManager().popBackStackImmediate();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Every added fragment is hidden, so only the chosen tab stays visible.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            transaction.hide(fragment);
        }

        switch (tab) {
            case TAB_CAMERA:
                if (mTabCameraFragment == null) {
                    mTabCameraFragment = new TabCameraFragment();
                    // Added only once; later selections show this same instance and keep its
                    // state.
                    transaction.add(R.id.id_content, mTabCameraFragment);
                } else {
                    transaction.show(mTabCameraFragment);
                }
                break;
            case TAB_MEDIA:
                if (mTabMediaFragment == null) {
                    mTabMediaFragment = new TabMediaFragment();
                    transaction.add(R.id.id_content, mTabMediaFragment);
                } else {
                    transaction.show(mTabMediaFragment);
                }
                break;
            // Any other value, TAB_SETTINGS included, selects the settings tab.
            default:
                if (mTabSettingsFragment == null) {
                    mTabSettingsFragment = new TabSettingsFragment();
                    transaction.add(R.id.id_content, mTabSettingsFragment);
                } else {
                    transaction.show(mTabSettingsFragment);
                }
                break;
        }
        // commit is asynchronous; the fragments change after this method returns.
        transaction.commit();

        mTabCamera.setTextColor(getResources().getColor(tab == TAB_CAMERA ? R.color.white : R.color.lightwhite));
        mTabMedia.setTextColor(getResources().getColor(tab == TAB_MEDIA ? R.color.white : R.color.lightwhite));
        mTabSettings.setTextColor(getResources().getColor(tab == TAB_SETTINGS ? R.color.white : R.color.lightwhite));
    }

    /**
     * The SDK needs window focus changes; they go to the shown fragment when it listens for them.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // isVisible leaves out hidden tabs, so only the shown one hears focus changes.
            if (fragment.isVisible() && fragment instanceof IOnFocusListenable) {
                ((IOnFocusListenable) fragment).onWindowFocusChanged(hasFocus);
            }
        }
    }
}
