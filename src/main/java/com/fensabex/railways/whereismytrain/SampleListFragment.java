/*
 * Shows the app's main menu as a list of nineteen text rows and opens the matching screen when a
 * row is tapped. onActivityCreated fills a SampleAdapter with SampleItem labels from string
 * resources in a fixed order. onListItemClick maps the tapped position to a target by that same
 * order. SampleAdapter inflates R.layout.row for each row and writes the item's label into its
 * row_title TextView.
 */
package com.fensabex.railways.whereismytrain;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

public class SampleListFragment extends ListFragment {
	/**
	 * Holds the intent of the last tapped entry and is replaced on every tap.
	 */
	Intent i;
	RelativeLayout r;
	SharedPreferences sharedPref;
	/**
	 * Preferences file name; RouteScheduleResult opens a file under the same string.
	 */
	final static String mypref="com.fensabex.railways.indianrailway.whereismytrain";

    public void onListItemClick(ListView l, View v, int position, long id) {
    	// Positions must match the order of the add calls in onActivityCreated. Position 15 has
    	// no case, so tapping it starts nothing.
    	switch (position) {
        	case 0:
        	    // Each case builds an explicit intent from the application context to one activity
        	    // class, then starts it from this fragment.
        	    this.i = new Intent(getActivity().getApplicationContext(), TimeTable_Activity.class); 
        	    startActivity(i);
        		break;
        	case 1:
        		this.i = new Intent(getActivity().getApplicationContext(), LiveStatus.class); 
        	    startActivity(i);
        		break;
        	case 2:
        		this.i = new Intent(getActivity().getApplicationContext(), PnrStatus.class); 
        	    startActivity(i);
        		break;
        	case 3:
        		this.i = new Intent(getActivity().getApplicationContext(), TrainFare.class); 
        	    // Only the fare and seat availability screens receive the "from_class" extra, set
        	    // to an empty string. The other screens are started without extras.
        	    i.putExtra("from_class", "");
        	    startActivity(i);
        		break;
        	case 4:
        		this.i = new Intent(getActivity().getApplicationContext(), FindTrain.class); 
        	    startActivity(i);
        		break;
        	case 5:
        		this.i = new Intent(getActivity().getApplicationContext(), SeatAvailablity.class); 
        	    i.putExtra("from_class", "");
        	    startActivity(i);
        		break;
        	case 6:
        		this.i = new Intent(getActivity().getApplicationContext(), RouteSchedule.class); 
        	    startActivity(i);
        		break;
        	case 7:
        		this.i = new Intent(getActivity().getApplicationContext(), StationStatus.class); 
        	    startActivity(i);
        		break;
        	case 8:
        		this.i = new Intent(getActivity().getApplicationContext(), PlatformEnquiry.class); 
        	    startActivity(i);
        		break;
        	case 9:
        		this.i = new Intent(getActivity().getApplicationContext(), CoachLocator.class); 
        	    startActivity(i);
        		break;
        	case 10:
        		this.i = new Intent(getActivity().getApplicationContext(), Traincancelled_pager.class); 
        	    startActivity(i);
        		break;
        	case 11:
        		this.i = new Intent(getActivity().getApplicationContext(), TrainRescheduled.class); 
        	    startActivity(i);
        		break;
        	case 12:
        		this.i = new Intent(getActivity().getApplicationContext(), TrainDiverted.class); 
        	    startActivity(i);
        		break;
        	case 13:
        		this.i = new Intent(getActivity().getApplicationContext(), SeatMap.class); 
        	    startActivity(i);
        		break;
        	case 14:
        		this.i = new Intent(getActivity().getApplicationContext(), RefundBookTicket.class); 
        	    startActivity(i);
        		break;
        	case 16:
        		this.i = new Intent(getActivity().getApplicationContext(), AlarmActivity.class); 
        	    startActivity(i);
        		break;
        	case 17:
        		
        		this.i = new Intent(getActivity().getApplicationContext(), RailBudget.class);
        	    startActivity(i);
        			break;
        	case 18:
        		// The last row opens the app's store listing through ACTION_VIEW, so some
        		// installed app that handles the link must be present. Otherwise startActivity
        		// throws ActivityNotFoundException.
        		Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=com.fensabex.railways.indianrailway.whereismytrain");
    	        startActivity(new Intent(Intent.ACTION_VIEW, uri));
        		break;
        }
        // Reached for every position, including 15, which starts nothing.
        super.onListItemClick(l, v, position, id);
    }
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	sharedPref = getActivity().getSharedPreferences(mypref, Context.MODE_PRIVATE);
    	// ListFragment needs the returned layout to contain a ListView with id android:id/list, or
    	// setListAdapter has no list to attach to.
    	ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.list, null);
		return viewGroup;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        sharedPref = getActivity().getSharedPreferences(mypref, Context.MODE_PRIVATE);
        SampleAdapter adapter = new SampleAdapter(getActivity());
        // Zero-based index follows the call order. For example, the fifteenth add (refund rules)
        // is position 14, which opens RefundBookTicket. Inserting a row anywhere shifts every
        // later case in onListItemClick.
        adapter.add(new SampleItem(getResources().getString(R.string.time_table1)));
        adapter.add(new SampleItem(getResources().getString(R.string.live_status1)));
        adapter.add(new SampleItem(getResources().getString(R.string.pnr_status1)));
        adapter.add(new SampleItem(getResources().getString(R.string.fare_enquiry1)));
        adapter.add(new SampleItem(getResources().getString(R.string.search_trains1)));
        adapter.add(new SampleItem(getResources().getString(R.string.seat_availability1)));
        adapter.add(new SampleItem(getResources().getString(R.string.route_schedule1)));
        adapter.add(new SampleItem(getResources().getString(R.string.station_status1)));
        adapter.add(new SampleItem(getResources().getString(R.string.platform_location1)));
        adapter.add(new SampleItem(getResources().getString(R.string.coach_locator1)));
        adapter.add(new SampleItem(getResources().getString(R.string.train_cancelled1)));
        adapter.add(new SampleItem(getResources().getString(R.string.train_rescheduled1)));
        adapter.add(new SampleItem(getResources().getString(R.string.train_diverted1)));
        adapter.add(new SampleItem(getResources().getString(R.string.seat_map1)));
        adapter.add(new SampleItem(getResources().getString(R.string.refund_rules1)));
        adapter.add(new SampleItem(getResources().getString(R.string.clean_coach1)));
        adapter.add(new SampleItem(getResources().getString(R.string.text_set_alarm)));
        adapter.add(new SampleItem(getResources().getString(R.string.rail_budget1)));
        adapter.add(new SampleItem(getResources().getString(R.string.rate_us1)));
        
        setListAdapter(adapter);
    }

    /**
     * Holds only the label text for one menu row.
     */
    private class SampleItem {
        public String tag;
        public SampleItem(String tag) {
            this.tag = tag;
        }
    }

    public class SampleAdapter extends ArrayAdapter<SampleItem> {

        public SampleAdapter(Context context) {
            // Resource id 0 is passed because getView below inflates its own row layout, so
            // ArrayAdapter's built-in row inflation is never used.
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused as is; a new one is inflated only when the list has
            // none to hand back.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.row, null);
            }
            TextView title = (TextView) convertView.findViewById(R.id.row_title);
            title.setText(getItem(position).tag);
            return convertView;
        }
    }
}
