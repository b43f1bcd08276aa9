/*
 * Lists the saved alarms from Alarm_SQLite in a ListView through AlarmHistroyCustomAdapter. When
 * the tab becomes visible it reloads every row from the database and hands them to the existing
 * adapter. The refresh relies on onCreateView having already created customAdapter.
 */
package com.fensabex.railways.whereismytrain;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class AlarmHistory_Tab2 extends Fragment {


    AlarmHistroyCustomAdapter customAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.alarmhistory_fragment_tab2, container, false);

        ListView listView = (ListView) view.findViewById(R.id.alarm_history_lv);

        Alarm_SQLite sql_alarms = new Alarm_SQLite(getActivity());
        // Each inner list is one stored alarm, and the adapter reads its columns by index.
        ArrayList<ArrayList<String>> data_alarm_history = sql_alarms.getAllAlarmData();

        customAdapter = new AlarmHistroyCustomAdapter(getActivity(),data_alarm_history);
        listView.setAdapter(customAdapter);

        return view;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Refresh tab data:
            Alarm_SQLite sql_alarms = new Alarm_SQLite(getActivity());
            ArrayList<ArrayList<String>> data_alarm_history = sql_alarms.getAllAlarmData();

            // The adapter is kept and its list is refilled in place, so the ListView redraws
            // without being given a new adapter.
            customAdapter.dataChanged(data_alarm_history);
            System.out.println("--:Fragment Visible:--");
        }
    }


}
