/*
 * Shows a title-less popup where the user picks a seat quota and then opens a seat result screen.
 * On the button press, the chosen quota is saved under "quata", and the saved "tag" picks the
 * target: "seat" opens SeatQueryResult and any other value opens CurrentSeatQueryResult. The
 * station and train codes passed along come from the same preferences file. The caller must
 * therefore have saved "srccode", "dstcode" and "traincode" first, as FareEnquiry.submit does.
 */
package com.fensabex.railways.whereismytrain;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

@SuppressLint("NewApi")
public class DialogFragmentSeatQueryWithClass extends DialogFragment {

	static Context context;

	Spinner spn_class;
	Spinner spn_quata;
	String[] quata;
	SharedPreferences prefs;

	/**
	 * Only the caller's application context is kept in the static field, so no activity is held.
	 */
	static DialogFragmentSeatQueryWithClass newInstance(Context context1) {
		DialogFragmentSeatQueryWithClass f = new DialogFragmentSeatQueryWithClass();
		context = context1.getApplicationContext();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The no-title feature is requested here, before the inflated view becomes the dialog's
		// content.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		View v = inflater
				.inflate(R.layout.popup_seat_withclass, container, false);

		try {

			prefs = getActivity().getSharedPreferences(
					"com.fensabex.railways.indianrailway.whereismytrain",
					Context.MODE_PRIVATE);

			ImageView cancel = (ImageView) v.findViewById(R.id.cancel_btn);

			spn_quata = (Spinner) v.findViewById(R.id.spinnerquata);
			spn_quata.setSelection(0);

			Button seatget = (Button) v.findViewById(R.id.seatget);

			// The spinner's selected position indexes this values array, so the spinner entries
			// and quota_seat_arrayValues must keep the same order.
			quata = getResources().getStringArray(R.array.quota_seat_arrayValues);

			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					dismiss();
				}
			});

			seatget.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent seatResult;

					if (prefs.getString("tag", "").equals("seat")) {
						seatResult = new Intent(getActivity(),
								SeatQueryResult.class);
					} else {
						seatResult = new Intent(getActivity(),
								CurrentSeatQueryResult.class);
					}

					
					// commit() writes synchronously, so the quota is stored before the result
					// activity starts and reads it.
					prefs.edit().putString("quata",quata[spn_quata.getSelectedItemPosition()]).commit();
					seatResult.putExtra("src_code", prefs.getString("srccode", ""));
					seatResult.putExtra("dst_code", prefs.getString("dstcode", ""));
					seatResult.putExtra("train_code", prefs.getString("traincode", ""));
			
					startActivity(seatResult);
					dismiss();
				}
			});

		} catch (Exception e) {

		}
		return v;
	}

}
