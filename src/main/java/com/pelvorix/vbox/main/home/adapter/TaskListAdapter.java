/*
 * Lists running tasks with their label, icon and memory use, and lets the user stop each one that
 * is not white-listed. A row's clean button reports an event, force-stops the package, then
 * removes the row using the holder's current position from the RecyclerView. removeNonWhiteListed
 * stops every process outside AppInfoHelper's white list and trims the list down to white-listed
 * entries. The caller owns the list: setTasks stores its reference, and removals change that same
 * list.
 */
package com.pelvorix.vbox.main.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.vbox.client.core.ProcessManager;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.home.AppInfoHelper;
import com.pelvorix.vbox.main.home.models.TaskItem;
import com.bellevo.ui.inf.LibAppPluginOps;
import com.bellevo.ui.statistics.ReportService;

import java.util.ArrayList;
import java.util.List;

public class TaskListAdapter extends RecyclerView.Adapter<TaskListAdapter.TaskViewHolder> {
    private List<TaskItem> tasks;
    private Context context;
    private LayoutInflater inflater;
    private RecyclerView recyclerView;

    @NonNull
    @Override
    public TaskViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        return new TaskViewHolder(inflater.inflate(R.layout.task_process_item, viewGroup, false));
    }

    /**
     * The context is cast to Activity when sizes are formatted, so it has to be an Activity.
     */
    public TaskListAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(@NonNull final TaskViewHolder holder, int pos) {
        // Binding is skipped for a null or empty list.
        if (tasks == null || tasks.size() <= 0) {
            return;
        }
        final TaskItem task = tasks.get(pos);
        holder.name.setText(task.label);
        // memUsed is multiplied by a long 1024, so the product is computed in long. For example,
        // 2048 passes 2,097,152 to formatSize.
        String str = context.getResources().getString(R.string.occupy_size) + " " + AppInfoHelper.formatSize(task.memUsed * 1024L, (Activity) context);
        holder.memory.setText(str);
        holder.icon.setImageDrawable(task.icon);
        // White-listed rows show the tag instead of the clean button, so they cannot be stopped
        // from this row.
        if (task.whiteListed) {
            holder.whiteTag.setVisibility(View.VISIBLE);
            holder.cleanButton.setVisibility(View.GONE);
        } else {
            holder.whiteTag.setVisibility(View.GONE);
            holder.cleanButton.setVisibility(View.VISIBLE);
        }
        holder.cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportService.reportEvent("taskclean_click", task.packageName);
                LibAppPluginOps.forceStopApp(task.packageName);
                try {
                    if (tasks == null || tasks.size() <= 0) {
                        return;
                    }
                    // The position is read at click time rather than taken from pos, because
                    // earlier removals shift the rows. A value of -1 means the holder is no longer
                    // tied to a row, and then nothing is removed, although the stop call above has
                    // already run.
                    final int position = recyclerView.getChildAdapterPosition(holder.itemView);
                    if (position != -1) {
                        // The task is removed from the caller's list, and only this row is
                        // animated out instead of the whole list being redrawn.
                        tasks.remove(position);
                        notifyItemRemoved(position);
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

    class TaskViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView name;
        private TextView memory;
        private Button cleanButton;
        private TextView whiteTag;

        public TaskViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_app_icon);
            name = itemView.findViewById(R.id.item_app_name);
            memory = itemView.findViewById(R.id.item_ocupy_mem);
            cleanButton = itemView.findViewById(R.id.btn_clean_up);
            whiteTag = itemView.findViewById(R.id.white_list_tag);
        }
    }

    public void removeNonWhiteListed() {
        // stop every process outside the white list, then keep only white-listed entries
        ProcessManager.getInstance().killAllExcept(AppInfoHelper.getWhiteList());
        List<TaskItem> whites = new ArrayList<>();
        for (TaskItem task : tasks) {
            if (task.whiteListed) {
                whites.add(task);
            }
        }
        // The list is changed in place rather than replaced, so a caller holding the same list
        // from getTasks sees the trimmed contents.
        tasks.clear();
        tasks.addAll(whites);

        notifyDataSetChanged();
    }

    /**
     * Stores the reference only and sends no change notification, so a caller that swaps lists
     * after the view is attached must notify the adapter itself.
     */
    public void setTasks(List<TaskItem> tasks) {
        this.tasks = tasks;
    }

    public List<TaskItem> getTasks() {
        return tasks;
    }

    /**
     * Returns true for an empty list, since no entry fails the check.
     */
    public boolean isAllWhiteListed() {
        for (TaskItem task : tasks) {
            if (!task.whiteListed) {
                return false;
            }
        }
        return true;
    }
}
