/*
 * Main screen after login. A two-page ViewPager holding the settings and about fragments is kept
 * in sync both ways with a pair of radio buttons. On creation, a device of version 2.0 is asked
 * for all its data with a one-byte frame.
 */
package com.VALREVIO.ChengHao.BlueVersion.Activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.BlueVersion.Adapter.ControlAdapter;
import com.VALREVIO.ChengHao.BlueVersion.Fragments.AboutFragment;
import com.VALREVIO.ChengHao.BlueVersion.Fragments.SetFragment;
import com.VALREVIO.ChengHao.R;

import java.util.ArrayList;
import java.util.List;

public class ControlActivity extends BaseActivity {

    /**
     * The settings page, which becomes the first entry of the pager's list.
     */
    private SetFragment setFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control);
        initializeAppearance();
        initializeDataSource();
    }

    private void initializeAppearance() {
        setFragment = new SetFragment();
        ViewPager viewPager = findViewById(R.id.view_pager);
        RadioGroup radioGroup = findViewById(R.id.control_radio_group);
        RadioButton setButton = findViewById(R.id.set_button);
        RadioButton aboutButton = findViewById(R.id.about_button);
        // Both tab buttons get the bold font loaded from the assets folder.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "text_bold.ttf");
        aboutButton.setTypeface(typeface);
        setButton.setTypeface(typeface);
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(setFragment);
        fragmentList.add(new AboutFragment());
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen reaches the resumed
        // state, and the other page stays at most started.
        ControlAdapter adapter = new ControlAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, fragmentList);
        viewPager.setAdapter(adapter);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The radio ids map to page indexes: set_button goes to 0 and about_button to 1.
                if (checkedId == R.id.set_button) {
                    viewPager.setCurrentItem(0);
                } else if (checkedId == R.id.about_button) {
                    viewPager.setCurrentItem(1);
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any page other than 0 checks the about button. The resulting radio change
                // selects the page already shown, so the two listeners do not loop.
                if (position == 0) {
                    setButton.setChecked(true);
                } else {
                    aboutButton.setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initializeDataSource() {
        // Only version 2.0 devices get the read request; other versions receive nothing here.
        if (deviceInfo.blueVersion == 2.0) {
            byte[] data = new byte[1];
            // Read-all-data command byte
            data[0] = -127;
            bluetoothManager.writeData(data);
        }
    }

}
