/*
 * The last guide page. Its start button leaves onboarding: it reports a click, opens the main
 * screen with an empty extra, and closes the host activity. It also sets the showSplashGuide mark
 * in EventLogger. The policy link opens the privacy screen on top, without closing anything.
 */
package com.pelvorix.vbox.main.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.BaseFragment;
import com.pelvorix.vbox.main.home.MainActivity;
import com.pelvorix.vbox.main.home.PrivacyActivity;
import com.pelvorix.vbox.main.util.TraceHelper;
import com.bellevo.ui.statistics.ReportService;

import com.pelvorix.vbox.main.util.EventLogger;

/**
 * 引导段落二：开始使用
 */

public class GuideStartFragment extends BaseFragment {

   public static GuideStartFragment newInstance() {
      GuideStartFragment fragment = new GuideStartFragment();

      return fragment;
   }

   @Nullable
   @Override
   public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
         Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.fragment_guide_start, container, false);

      return rootView;
   }

   @Override
   public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);

      // Both buttons are looked up from the inflated layout and wired with method references.
      TextView startButton = (TextView) view.findViewById(R.id.fragment_guide_start_btn);
      startButton.setOnClickListener(this::onStartButtonClicked);

      TextView policyButton = (TextView) view.findViewById(R.id.fragment_guide_policy);
      policyButton.setOnClickListener(this::onPolicyClicked);
   }

   private void onStartButtonClicked(View view) {
      ReportService.reportEvent("scene_guide_start_btn_click");
      TraceHelper.recordEvent("scene_guide_start_btn_click");
      Activity activity = getActivity();

       // The host activity is finished right after launching the main screen, so Back does not
       // return to the guide.
       MainActivity.launchWithExtra(activity, "");
      activity.finish();
      // The mark is set only after the launch and finish calls have been made.
      EventLogger.mark("showSplashGuide");
   }

   private void onPolicyClicked(View view) {
      Intent intent = new Intent(getActivity(), PrivacyActivity.class);
      startActivity(intent);
   }
}
