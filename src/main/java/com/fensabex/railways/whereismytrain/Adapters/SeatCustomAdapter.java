package com.fensabex.railways.whereismytrain.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fensabex.railways.whereismytrain.R;

import java.util.ArrayList;

/**
 * One row per date with the seat status for that date; dates and statuses are read by the same
 * index.
 */
public class SeatCustomAdapter extends BaseAdapter {
    private Context activity;
    private LayoutInflater inflater = null;
    ArrayList<String> dates, statuses;
    String cls;

    public SeatCustomAdapter(Context context, ArrayList<String> dates, ArrayList<String> statuses, String cls) {
        activity = context;
        this.dates = dates;
        this.statuses = statuses;
        this.cls = cls;
    }

    @Override
    public int getCount() {
        return dates.size();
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
            vi = inflater.inflate(R.layout.seatresult_row, null);
            holder = new ViewHolder();
            holder.date = (TextView) vi.findViewById(R.id.date);
            holder.status = (TextView) vi.findViewById(R.id.status1);
            vi.setTag(holder);
        } else
            holder = (ViewHolder) vi.getTag();

        holder.date.setText(dates.get(i));
        holder.status.setText(statuses.get(i));
        return vi;
    }

    public static class ViewHolder {
        public TextView date;
        public TextView status;
    }
}
