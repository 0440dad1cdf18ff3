/*
 * Feeds a list of ProxyEntry rows to an Android list view, drawing each row as a flag icon, a
 * localized country name and a check mark. setItems copies the caller's entries into the adapter's
 * own list and triggers a redraw. getView reuses recycled row views through a ViewHolder kept in
 * the view tag, so it must reset every attribute it sets. Row 0 is always drawn as the recommended
 * entry, and the check mark follows each entry's selected flag.
 */
package com.pelvorix.vbox.main.vpn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.vbox.main.R;

import java.util.ArrayList;
import java.util.List;

public class CountryAdapter extends BaseAdapter {

    /**
     * Used to inflate rows and to resolve strings, colors and drawables.
     */
    private Context context;
    /**
     * The adapter's own copy, so changes to the list passed to setItems show up only after the
     * next setItems call.
     */
    private List<ProxyEntry> items = new ArrayList<>();

    public CountryAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces rather than appends: an empty list clears the view, and a null list makes addAll
     * throw before notifyDataSetChanged runs.
     */
    public void setItems(List<ProxyEntry> datas) {
        items.clear();
        items.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    public ProxyEntry getEntry(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when setItems reorders entries.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Inflation and the three findViewById lookups happen only for a fresh row; recycled rows
        // get their holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_checkbox, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches set visibility because a recycled view may still show the previous row's
        // check mark.
        if (items.get(position).isSelected()) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setBackgroundResource(R.mipmap.ic_checked);
            holder.title.setTextColor(context.getResources().getColor(R.color.color_31A4B0));
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.title.setTextColor(context.getResources().getColor(R.color.vip_buy_price_black));
        }
        ProxyEntry proxy = items.get(position);
        String country = proxy.getProxy().countryCode;
        int count = proxy.getCount();
        // The suffix is the entry's per-country ordinal: count 0 adds nothing and count 2 appends
        // "2". VpnService numbers proxies of one country 0, 1, 2, so only the first of each
        // country shows the bare name.
        String str = "";
        if (count > 0) {
            str = "" + count;
        }
        // The first row ignores its country code and gets no number suffix.
        if (position == 0) {
            holder.title.setText(context.getResources().getString(R.string.vpn_link_recommend));
            holder.countryIcon.setBackground(context.getResources().getDrawable(R.mipmap.fast));
        } else if (country.equals("jp")) {
            holder.title.setText(context.getResources().getString(R.string.country_jp) + str);
            holder.countryIcon.setBackground(context.getResources().getDrawable(R.mipmap.jp));
        } else if (country.equals("kr")) {
            holder.title.setText(context.getResources().getString(R.string.country_kr) + str);
            holder.countryIcon.setBackground(context.getResources().getDrawable(R.mipmap.kr));
        } else if (country.equals("sg")) {
            holder.title.setText(context.getResources().getString(R.string.country_sg) + str);
            holder.countryIcon.setBackground(context.getResources().getDrawable(R.mipmap.singapore));
        } else if (country.equals("us")) {
            holder.title.setText(context.getResources().getString(R.string.country_us) + str);
            holder.countryIcon.setBackground(context.getResources().getDrawable(R.mipmap.us));
        } else if (country.equals("in")) {
            holder.title.setText(context.getResources().getString(R.string.country_in) + str);
            holder.countryIcon.setBackground(context.getResources().getDrawable(R.mipmap.india));
        } else if (country.equals("de")) {
            holder.title.setText(context.getResources().getString(R.string.country_de) + str);
            holder.countryIcon.setBackground(context.getResources().getDrawable(R.mipmap.germany));
        } else if (country.equals("ie")) {
            holder.title.setText(context.getResources().getString(R.string.country_ie) + str);
            holder.countryIcon.setBackground(context.getResources().getDrawable(R.mipmap.ie));
        } else if (country.equals("ca")) {
            holder.title.setText(context.getResources().getString(R.string.country_ca) + str);
            holder.countryIcon.setBackground(context.getResources().getDrawable(R.mipmap.ca));
        } else if (country.equals("au")) {
            holder.title.setText(context.getResources().getString(R.string.country_au) + str);
            holder.countryIcon.setBackground(context.getResources().getDrawable(R.mipmap.au));
        } else if (country.equals("fr")) {
            holder.title.setText(context.getResources().getString(R.string.country_fr) + str);
            holder.countryIcon.setBackground(context.getResources().getDrawable(R.mipmap.france));
        } else if (country.equals("gb")) {
            holder.title.setText(context.getResources().getString(R.string.country_gb) + str);
            holder.countryIcon.setBackground(context.getResources().getDrawable(R.mipmap.gb));
        }
        return convertView;
    }

    /**
     * Caches the row's title, check mark and flag views; each id must exist in the item_checkbox
     * layout or the matching field is null.
     */
    static class ViewHolder {

        TextView title;
        ImageView checkBox;
        ImageView countryIcon;

        ViewHolder(View view) {
            title = view.findViewById(R.id.tv_title);
            checkBox = view.findViewById(R.id.cb_checkbox);
            countryIcon = view.findViewById(R.id.country_icon);
        }
    }
}
