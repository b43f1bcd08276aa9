/*
 * Turns two parallel string arrays into list rows, each with a coach initial on a button and a
 * coach name beside it, matched by position. getView inflates the listitem_seatmap layout only
 * when no recycled row is passed in, and keeps its two views in a ViewHolder set as the row's tag
 * for reuse.
 */
package com.fensabex.railways.whereismytrain.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fensabex.railways.whereismytrain.R;

import mehdi.sakout.fancybuttons.FancyButton;

public class SeatMapCustomAdapter extends BaseAdapter {
    private Context activity;
    /**
     * Static, so all adapter instances share it; it is fetched again from the current context each
     * time a new row is inflated.
     */
    private static LayoutInflater inflater = null;
    String[] names, values;

    public SeatMapCustomAdapter(Context context, String[] coach_names, String[] coach_initials) {
        activity = context;
        names = coach_names;
        values = coach_initials;
    }

    @Override
    public int getCount() {
        // The row count comes only from names, so values needs an entry at every index of names or
        // getView throws for the extra positions.
        return names.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0L;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View vi = view;
        final ViewHolder holder;
        if (vi == null) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.listitem_seatmap, null);
            holder = new ViewHolder();
            holder.coach_initials = (FancyButton) vi.findViewById(R.id.coach_initials);
            holder.coach_name = vi.findViewById(R.id.coach_name);

            vi.setTag(holder);

        } else
            holder = (ViewHolder) vi.getTag();

        if (names.length > 0) {

            holder.coach_initials.setText(values[i]);
            holder.coach_name.setText(names[i]);

        }
        return vi;
    }

    public static class ViewHolder {
        public TextView coach_name;
        public FancyButton coach_initials;
    }
}
