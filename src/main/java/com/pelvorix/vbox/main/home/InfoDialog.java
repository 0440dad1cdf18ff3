/*
 * Shows a feedback form with a fixed list of three selectable problem subjects and a free-text
 * description. Tapping send reports click events, collects the selected subjects and text on the
 * main thread, hands them to FeedbackUtil on a new thread and dismisses at once. The worker posts
 * success or failure to a Handler that shows a toast. Showing the dialog also reports a show event
 * tagged with the current A/B rule.
 */
package com.pelvorix.vbox.main.home;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.adapter.FeedbackSubjectAdapter;
import com.pelvorix.vbox.main.home.models.FeedbackSubject;
import com.pelvorix.vbox.main.util.AbTest;
import com.pelvorix.vbox.main.util.AdEventTracker;
import com.pelvorix.vbox.main.util.FeedbackUtil;
import com.pelvorix.vbox.main.util.TraceHelper;
import com.bellevo.ui.statistics.ReportService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoDialog extends Dialog implements View.OnClickListener {

    private Activity activity;
    private LinearLayoutManager layoutManager;
    private RecyclerView feedbackList;
    private EditText descriptionInput;
    private Button sendButton;
    private Button cancelButton;

    private List<FeedbackSubject> problemItems;
    private FeedbackSubjectAdapter problemAdapter;

    /**
     * Message codes the worker thread posts to resultHandler; each one picks which toast to show.
     */
    private final int MSG_SEND_OK = 1;
    private final int MSG_SEND_FAIL = 2;

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds the dialog, which keeps the toasts off the worker thread.
     */
    private Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEND_OK:
                    Toast.makeText(getContext(), R.string.feedback_send_ok, Toast.LENGTH_SHORT).show();
                    break;

                case MSG_SEND_FAIL:
                    Toast.makeText(getContext(), R.string.feedback_send_fail, Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };

    public InfoDialog(Activity activity) {
        super(activity, R.style.TransparentDialog);
        this.activity = activity;
        // Back key and outside touches are ignored, so only the send and cancel buttons close the
        // dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_feedback);
        initViews();
    }

    private void initViews() {
        feedbackList = (RecyclerView) findViewById(R.id.rv_feedback_prob);
        descriptionInput = (EditText) findViewById(R.id.et_desc);

        sendButton = (Button) findViewById(R.id.btn_feedback);
        sendButton.setText(getContext().getString(R.string.feedback).toUpperCase());
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setText(getContext().getString(R.string.cancel).toUpperCase());

        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        feedbackList.setLayoutManager(layoutManager);
        // Spacing is a pixel offset taken from the dp20 dimension resource; SpaceItemDecoration
        // decides which rows receive it.
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(activity.getResources().getDimensionPixelOffset(R.dimen.dp20));
        feedbackList.addItemDecoration(spaceItemDecoration);

        problemItems = buildProblemItems();
        problemAdapter = new FeedbackSubjectAdapter(activity, problemItems);
        feedbackList.setAdapter(problemAdapter);

        problemAdapter.setListener(new FeedbackSubjectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        });

        sendButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Declared final so the anonymous Runnable below can capture them.
        final List<FeedbackSubject> selected;
        final String description;
        switch (v.getId()) {
            case R.id.btn_feedback:
                ReportService.reportEvent("feedback_dialog_click");
                TraceHelper.recordEvent("feedback_dialog_click");
                AdEventTracker.recordFeedbackAction(false, "fddc");
                // Selection and text are read here on the main thread, before the worker starts,
                // so the worker never touches the views.
                selected = problemAdapter.getSelectedSubjects();

                description = descriptionInput.getText().toString();

                // The dialog is dismissed right after the thread starts, without waiting; the
                // outcome appears later only as a toast.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FeedbackUtil.sendFeedback(activity, selected, description);
                            resultHandler.sendEmptyMessage(MSG_SEND_OK);
                        } catch (Exception e) {
                            // Any exception from sending, not only I/O failures, ends in the
                            // failure toast.
                            resultHandler.sendEmptyMessage(MSG_SEND_FAIL);
                            e.printStackTrace();
                        }
                    }
                }).start();

                dismiss();
                break;

            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }

    /**
     * Builds the three subjects in display order; only the battery item carries a second string
     * with its reason.
     */
    private List<FeedbackSubject> buildProblemItems() {
        List<FeedbackSubject> items = new ArrayList<>();
        FeedbackSubject item1 = new FeedbackSubject(activity.getResources().getString(R.string.cannot_add_apps));
        FeedbackSubject item2 = new FeedbackSubject(activity.getResources().getString(R.string.cannot_open_added_apps));
        FeedbackSubject item3 = new FeedbackSubject(activity.getResources().getString(R.string.battery_consumption), activity.getResources().getString(R.string.battery_consumption_reason));
        items.add(item1);
        items.add(item2);
        items.add(item3);

        return items;
    }

    @Override
    public void show() {
        super.show();
        // A JSON error only skips the tagged report; the trace and ad-tracker events below still
        // run.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("rule", AbTest.getRateDialogAbTest());
            ReportService.reportEvent("feedback_dialog_show", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TraceHelper.recordEvent("feedback_dialog_show");
        AdEventTracker.recordFeedbackAction(false, "fdds");
    }

    /**
     * Adds a top gap before every item except the first, so space appears only between rows: with
     * three subjects, rows 1 and 2 get a top offset of spacing pixels and row 0 gets none.
     */
    private class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;//控件间的间距，用px表示

        public SpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int pos = parent.getChildPosition(view);
            if (pos != 0) {
                outRect.top = spacing;
            }
        }
    }

}
