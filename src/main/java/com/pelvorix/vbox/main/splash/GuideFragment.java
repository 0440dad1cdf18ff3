/*
 * Shows the two-page onboarding guide in a ViewPager, with a dot indicator that follows the pager.
 * onViewCreated finds both views, then builds the pager and adjusts the indicator. The adapter
 * gets the child fragment manager because each page is a nested fragment. The indicator is linked
 * through its own page listener. A second listener reports a display event per page. The first
 * page's event is also reported once at setup, because selecting the starting page fires no
 * onPageSelected.
 */
package com.pelvorix.vbox.main.splash;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.BaseFragment;
import com.pelvorix.vbox.main.util.DisplayUtils;
import com.pelvorix.vbox.main.util.TraceHelper;
import com.pelvorix.vbox.main.widgets.DensityUtil;
import com.bellevo.ui.statistics.ReportService;

/**
 * [引导页]
 *
 */

public class GuideFragment extends BaseFragment {

    // ViewPager
    private ViewPager viewPager;
    // Indicator
    private GuideIndicator indicator;
    // ViewPager's adapter
    private GuidePagerAdapter pagerAdapter;

    /**
     * Passed to the adapter as its page count. The indicator reads the count back from the
     * adapter, so both always agree.
     */
    private static final int PAGE_COUNT = 2;

    public static GuideFragment newInstance() {
        GuideFragment guideFragment = new GuideFragment();

        return guideFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_guide, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = (ViewPager) view.findViewById(R.id.fragment_guide_viewpager);
        indicator = (GuideIndicator) view.findViewById(R.id.fragment_guide_indicator);

        initPager();
        adjustIndicatorMargin();
    }

    /**
     * Order matters here: the adapter must be set before the indicator reads
     * getAdapter().getCount(), and the dots must exist before setDefaultSelectedItem can mark the
     * first one.
     */
    private void initPager() {
        pagerAdapter = new GuidePagerAdapter(getChildFragmentManager(), PAGE_COUNT);
        viewPager.setAdapter(pagerAdapter);

        indicator.bindViewPager(viewPager);
        indicator.bindIndicators(viewPager.getAdapter().getCount());
        indicator.setDefaultSelectedItem(0);
        // ViewPager does not call onPageSelected for the page it starts on, so the first page's
        // event is sent here by hand.
        ReportService.reportEvent("scene_guide_1_show");
        TraceHelper.recordEvent("scene_guide_1_show");
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only two events exist: position 0 reports guide 1, and every other position
                // reports guide 2.
                if (position == 0) {
                    ReportService.reportEvent("scene_guide_1_show");
                    TraceHelper.recordEvent("scene_guide_1_show");
                } else {
                    ReportService.reportEvent("scene_guide_2_show");
                    TraceHelper.recordEvent("scene_guide_2_show");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * This only has an effect on compact screens. The indicator's bottom margin is replaced with
     * 15 dp converted to pixels. The cast assumes the indicator sits directly inside a
     * FrameLayout.
     */
    private void adjustIndicatorMargin() {
        if (DisplayUtils.isCompactScreen(getContext())) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) indicator.getLayoutParams();
            params.bottomMargin = DensityUtil.dpToPx(15.0F);
            indicator.setLayoutParams(params);
        }
    }
}
