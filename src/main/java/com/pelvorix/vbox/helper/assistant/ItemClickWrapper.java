/*
 * Wraps an item-click listener so that a subclass's onPostItemClick runs after it with the same
 * view and position. getDelegate gives back the original listener for unwrapping.
 */
package com.pelvorix.vbox.helper.assistant;

import android.view.View;
import android.widget.AdapterView;

import com.pelvorix.vbox.helper.utils.EsLog;

public abstract class ItemClickWrapper implements AdapterView.OnItemClickListener {
    private AdapterView.OnItemClickListener delegate;


    public abstract void onPostItemClick(View view, int position);

    public ItemClickWrapper(AdapterView.OnItemClickListener delegate) {
        this.delegate = delegate;
    }

    /**
     * Logs the position, calls the delegate when present, then calls onPostItemClick. The row id
     * goes only to the delegate. An exception from the delegate means the post hook never runs.
     */
    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        EsLog.e("WAEventReport", "list position:" + position);
        if (this.delegate != null) {
            this.delegate.onItemClick(adapterView, view, position, id);
        }
        onPostItemClick(view, position);
    }

    public AdapterView.OnItemClickListener getDelegate() {
        return this.delegate;
    }
}
