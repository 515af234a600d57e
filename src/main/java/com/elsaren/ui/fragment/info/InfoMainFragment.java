/*
 * Shows two fixed pages, mobile and desktop, in a pager whose tabs come from a tab layout chosen
 * by device type. onCreateView inflates the layout, binds the pager and both page views, picks the
 * tab layout and the overlay to hide, and attaches the adapter and a page listener. onResume then
 * links the tab layout to the pager, so it relies on onCreateView having set both. The adapter
 * hands out the page views already inflated with the layout rather than building new ones, and
 * takes its tab labels from string resources.
 */
package com.elsaren.ui.fragment.info;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.ui.activity.LineActivity;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.ui.fragment.BaseSpiceFragment;
import com.elsaren.ui.view.CountdownToolbar;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.UiUtil;

public class InfoMainFragment extends BaseSpiceFragment {

    @Bind(R.id.pager)
    ViewPager pager;

    @Bind(R.id.page_mobile)
    View mobileView;
    @Bind(R.id.page_desktop)
    View desktopView;


    /**
     * Set in onCreateView, from this fragment's own layout on tablets or from the host
     * LineActivity on phones, and read in onResume.
     */
    private TabLayout tabLayout;
    /**
     * Assigned only in the phone branch, so it stays null on tablets; the page listener checks for
     * that.
     */
    @Nullable
    private CountdownToolbar countdownToolbar;


    @Override
    public boolean requiresTabs() {
        return true;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_info, null);
        ButterKnife.bind(this, view);

        // Tablets keep the tab strip inside this fragment's layout and hide the tablet overlay.
        // Phones reuse the activity's shared tab layout and overlay, which requires the host to be
        // a LineActivity.
        if (DeviceInfoUtils.isTablet(getActivity())) {
            tabLayout = ButterKnife.findById(view, R.id.tab_pane);
            ((TabletBaseActivity) getActivity()).getMainOverlay().hideAll();
        } else {
            countdownToolbar = getBaseActivity().getCountdownToolbar();
            tabLayout = ((LineActivity) getActivity()).getTabLayout();
            ((LineActivity) getActivity()).getOverlayView().hideAll();
        }

        pager.setAdapter(new InfoAdapter());
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only phone hosts react to a page change: the countdown toolbar is expanded
                // again, if present, and the keyboard is hidden.
                if (getActivity() instanceof LineActivity) {
                    if (countdownToolbar != null) {
                        countdownToolbar.expand(true);
                    }
                    UiUtil.hideKeyboard(getActivity());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        return view;
    }

    @Override
    public String getTitle() {
        return getActivity().getString(R.string.title_Access);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so a shared phone tab layout is pointed back at this pager each
        // time; setupWithViewPager labels the tabs from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(pager);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Only the pager is dropped here; onCreateView binds it again when the view is recreated,
        // before the next onResume uses it.
        pager = null;
    }


    private class InfoAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            final View view;
            switch (position) {
                case 0:
                    view = mobileView;
                    break;
                case 1:
                    view = desktopView;
                    break;
                default:
                    throw new IllegalStateException("No tab defined for position == " + position);
            }

            return view;
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            final String result;
            switch (position) {
                case 0:
                    result = getActivity().getResources().getString(R.string.title_Mobile);
                    break;
                case 1:
                    result = getActivity().getResources().getString(R.string.title_Desktop);
                    break;
                default:
                    throw new IllegalStateException("No tab defined for position == " + position);
            }

            return result;
        }

        @Override
        public boolean isViewFromObject(final View view, final Object o) {
            return view == o;
        }
    }
}
