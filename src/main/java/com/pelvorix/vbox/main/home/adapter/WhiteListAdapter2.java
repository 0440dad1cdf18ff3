/*
 * Shows the white-listed apps by label and icon, with the memory column hidden, and a remove
 * button on each row. setTasks builds a list of package names that matches the task list. Removing
 * a row deletes it from both lists and saves the remaining names through AppInfoHelper, so the
 * stored white list follows each removal. setTasks has to run before the RecyclerView binds rows
 * or counts them.
 */
package com.pelvorix.vbox.main.home.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.AppInfoHelper;
import com.pelvorix.vbox.main.home.models.TaskItem;

import java.util.ArrayList;
import java.util.List;

public class WhiteListAdapter2 extends RecyclerView.Adapter<WhiteListAdapter2.WhiteListViewHolder> {
    private List<TaskItem> tasks;
    /**
     * Package names in task order. After each removal, this whole list is what gets saved.
     */
    private List<String> packageNames;
    private Context context;
    private LayoutInflater inflater;
    private RecyclerView recyclerView;

    @NonNull
    @Override
    public WhiteListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        return new WhiteListViewHolder(inflater.inflate(R.layout.white_list_item, viewGroup, false));
    }

    /**
     * Keeps the caller's list by reference and rebuilds packageNames from it. A null list throws
     * here, and no change notification is sent.
     */
    public void setTasks(List<TaskItem> tasks) {
        this.tasks = tasks;
        packageNames = new ArrayList<>();
        for (TaskItem item : this.tasks) {
            packageNames.add(item.packageName);
        }
    }

    public WhiteListAdapter2(Context context, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(@NonNull final WhiteListViewHolder holder, int pos) {
        if (tasks == null || tasks.size() <= 0) {
            return;
        }
        final TaskItem task = tasks.get(pos);
        holder.name.setText(task.label);
        holder.memory.setVisibility(View.GONE);
        holder.icon.setImageDrawable(task.icon);
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (tasks == null || tasks.size() <= 0) {
                        return;
                    }
                    // The position is read at click time because earlier removals shift the rows.
                    // A value of -1 means the holder no longer maps to a row, and then nothing
                    // changes.
                    final int position = recyclerView.getChildAdapterPosition(holder.itemView);
                    if (position != -1) {
                        tasks.remove(position);
                        notifyItemRemoved(position);
                        // This removes by value, so only the first matching name goes, even if the
                        // task sat at a different index. Saving then writes the full remaining
                        // list.
                        packageNames.remove(task.packageName);
                        AppInfoHelper.getInstance().saveWhiteList(packageNames);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    class WhiteListViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView name;
        private TextView memory;
        private Button removeButton;

        public WhiteListViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.white_item_app_icon);
            name = itemView.findViewById(R.id.white_item_app_name);
            memory = itemView.findViewById(R.id.white_item_ocupy_mem);
            removeButton = itemView.findViewById(R.id.btn_remove_white);
        }
    }
}
