/*
 * Binds each FeedbackSubject to a check box. The subjects' own selected flag is the only state, so
 * getSelectedSubjects just filters the same list that the rows write to. A click stores the box's
 * new checked state on the subject, then tells the optional listener.
 */
package com.pelvorix.vbox.main.home.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.models.FeedbackSubject;

import java.util.ArrayList;
import java.util.List;

/**
 * The feedback dialog's subjects, each one a check box.
 */
public class FeedbackSubjectAdapter extends RecyclerView.Adapter<FeedbackSubjectAdapter.SubjectHolder> {
    private final Activity activity;
    private final List<FeedbackSubject> subjects;
    private OnItemClickListener listener;

    public FeedbackSubjectAdapter(Activity activity, List<FeedbackSubject> subjects) {
        this.activity = activity;
        // Held as given, not copied, so selection changes land in the caller's objects too.
        this.subjects = subjects;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns a new list in display order; it is empty when nothing is ticked.
     */
    public List<FeedbackSubject> getSelectedSubjects() {
        List<FeedbackSubject> selected = new ArrayList<>();
        for (FeedbackSubject subject : subjects) {
            if (subject.isSelected()) {
                selected.add(subject);
            }
        }
        return selected;
    }

    @Override
    public SubjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SubjectHolder(LayoutInflater.from(activity).inflate(R.layout.item_feedback_subject, parent, false));
    }

    @Override
    public void onBindViewHolder(SubjectHolder holder, int position) {
        FeedbackSubject subject = subjects.get(position);
        holder.checkBox.setText(subject.getKey());
        // The checked state comes from the model on every bind, so recycled holders show the right
        // state.
        holder.checkBox.setChecked(subject.isSelected());
        holder.checkBox.setOnClickListener(v -> {
            // The box has already toggled by the time onClick runs, so isChecked gives the new
            // state.
            subject.setSelected(holder.checkBox.isChecked());
            if (listener != null) {
                // The position is read at click time because rows may have shifted since the bind;
                // it is -1 (NO_POSITION) while the row is being removed.
                listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return subjects.size();
    }

    static class SubjectHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;

        SubjectHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.item_feedback_subject);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
