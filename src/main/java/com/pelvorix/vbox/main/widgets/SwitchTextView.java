/*
 * Text switcher that slides each new line down into place while the old line slides down and out.
 * startPlay shows a list once, in order, on a timer; startInviteFriendSwitch shows a randomly
 * built line every few seconds until stopped. Both run a java.util.Timer whose task posts text
 * changes to the UI thread. The task and timer fields hold the latest pair so that canTask can
 * stop them, and starting either method cancels what was scheduled before.
 */
package com.pelvorix.vbox.main.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.cms.VipManager;
import com.pelvorix.vbox.main.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class SwitchTextView extends TextSwitcher {
    private TimerTask task;
    private Timer timer;
    /**
     * Size of the list passed to startPlay; it is set before that timer is scheduled.
     */
    int len;
    /**
     * Index of the item startPlay shows; the timer thread advances it and the posted runnable
     * reads it.
     */
    int position = 0;

    public SwitchTextView(Context context) {
        super(context);
    }

    public SwitchTextView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every view the switcher rotates through comes from this factory, so each line is single,
        // ellipsized, grey and 13 sp.
        setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(context);
                textView.setTextAppearance(context, R.style.text);
                textView.setSingleLine(true);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setTextColor(getResources().getColor(R.color.color_666666));
                textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                textView.setPadding(0, 0, AppUtils.dpToPx(2), 0);
                textView.setTextSize(13);
                textView.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                return textView;
            }
        });

        TranslateAnimation translateAnimationUp = new TranslateAnimation(0, 0,
                0, 100);

        //当前的view运动向下
        TranslateAnimation translateAnimationDown = new TranslateAnimation(0, 0,
                -100, 0);

        AnimationSet animationSetUp = new AnimationSet(true);
        // The set named up holds the downward slide: incoming text moves from 100 px above into
        // place over 250 ms, while outgoing text moves 100 px down.
        animationSetUp.addAnimation(translateAnimationDown);
        animationSetUp.setDuration(250);

        AnimationSet animationSetDown = new AnimationSet(true);
        animationSetDown.addAnimation(translateAnimationUp);
        animationSetDown.setDuration(250);

        setInAnimation(animationSetUp);
        setOutAnimation(animationSetDown);

    }

    public void startPlay(final List<String> list, long delay, long rate) {
        // Resetting here restarts the sequence at item 0.
        position = 0;
        if (list == null || list.size() == 0) {
            return;
        }
        if (task != null) {
            task.cancel();
        }
        if (this.timer != null) {
            this.timer.cancel();
        }
        // The task captures this local timer, so it cancels its own timer even after a later call
        // replaces the field.
        final Timer timer = new Timer();
        this.timer = timer;
        task = new TimerTask() {
            @Override
            public void run() {
                // Item 0 shows at once and item n at delay + (n−1)×rate. For three items, item 1
                // appears at delay and item 2 at delay+rate; at delay+2×rate position reaches the
                // size, the timer stops, and item 2 stays shown.
                position++;
                // A TimerTask runs on the timer's background thread, so the text change is posted
                // to the UI thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (position == list.size()) {
                            task.cancel();
                            timer.cancel();
                        } else {
                            // position stays below len here, so the modulo leaves it unchanged.
                            setText(list.get(position % len));
                        }
                    }
                });
            }
        };
        len = list.size();
        setText(list.get(position));
        timer.schedule(task, delay, rate);


    }


    public void startInviteFriendSwitch(Context context){

        List<String> list = new ArrayList<>();
        // canTask stops a sequence started by either method before the fields are replaced.
        canTask();
        Timer timer = new Timer();
        this.timer = timer;
        String[] base = {"A", "B","C","D","E","F","G","H","I","J","1","2","3","4","5","6","7","8","9","0"} ;
        Random random = new Random();
        task = new TimerTask() {
            public void run() {
                post(new Runnable() {

                    @SuppressLint("StringFormatMatches")
                    public void run() {
                        // The three format arguments are a masked ID of four symbols drawn from
                        // the 20 in base plus "***", a count from 1 to 5, and that count times the
                        // per-invite flow, formatted with a unit.
                        String index = "ID:"+base[random.nextInt(20)]+base[random.nextInt(20)]+base[random.nextInt(20)]+base[random.nextInt(20)]+"***";
                        int word = random.nextInt(5)+1;
                        String gb = AppUtils.formatSizeWithUnit(word* VipManager.getInviteOneFlow());
                        String sx = String.format(context.getString(R.string.vpn_horn),index,word,gb);
                        setText(sx);
                    }
                });
            }
        };
        // The first line, shown at once, uses a count of 1 or 2 and a plain "G" suffix instead of
        // the formatted size.
        int word = random.nextInt(2)+1;
        String index = "ID:"+base[random.nextInt(20)]+base[random.nextInt(20)]+base[random.nextInt(20)]+base[random.nextInt(20)]+"***";
        String sx = String.format(context.getString(R.string.vpn_horn),index,word,word+"G");
        setText(sx);
        // After 2 s, a new random line replaces the text every 3 s until canTask runs.
        timer.schedule(task, 2000, 3000);
    }

    public void setTextContent(String text) {
        setText(text);
    }
    /**
     * Cancels the most recently assigned task and its timer. Each start method assigns a new one.
     */
    public void canTask(){
        if (task != null) {
            task.cancel();
        }
        // A cancelled Timer cannot schedule again, so each start method creates a new one.
        if (timer != null) {
            timer.cancel();
        }
    }
}
