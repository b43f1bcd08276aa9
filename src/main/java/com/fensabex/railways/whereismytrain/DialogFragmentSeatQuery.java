/*
 * A dialog that collects a seat class and a quota, then launches a seat-result screen. newInstance
 * stores the class names in the arguments. onCreateView fills one spinner from those names and
 * another from the quota labels, while a parallel array holds the quota codes. On submit, the
 * prefs tag picks the target screen and the chosen quota code is saved back to prefs. The train
 * and station codes already stored in prefs are copied into the intent extras.
 */
package com.fensabex.railways.whereismytrain;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Asks for a class (among the train's classes) and a quota, then opens the seat result chosen by
 * prefs "tag" with the train and stations from prefs srccode, dstcode and traincode.
 */
public class DialogFragmentSeatQuery extends DialogFragment {

    Spinner spn_class;
    Spinner spn_quata;
    /**
     * Quota codes that line up by index with the quota_seat_arrays labels shown in the spinner.
     */
    String[] quata;
    SharedPreferences prefs;

    /**
     * The class names travel in the arguments, so a recreated dialog keeps them; the context is
     * taken from the hosting activity.
     */
    static DialogFragmentSeatQuery newInstance(Context context, ArrayList<String> classNames) {
        DialogFragmentSeatQuery f = new DialogFragmentSeatQuery();
        Bundle args = new Bundle();
        args.putStringArrayList("classes", classNames);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requested before the view is returned, so the dialog window has no title bar.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.popup_seat_query, container, false);

        Context context = getActivity();
        prefs = context.getSharedPreferences(
                "com.fensabex.railways.indianrailway.whereismytrain",
                Context.MODE_PRIVATE);

        spn_class = (Spinner) v.findViewById(R.id.spinnerclass);
        spn_class.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_item_bold,
                getArguments().getStringArrayList("classes")));

        spn_quata = (Spinner) v.findViewById(R.id.spinnerquata);
        spn_quata.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_item_bold,
                getResources().getStringArray(R.array.quota_seat_arrays)));
        // The labels and this code array must have the same length and order, because the submit
        // handler indexes the codes by the label spinner's position.
        quata = getResources().getStringArray(R.array.quota_seat_arrayValues);

        ImageView cancel = (ImageView) v.findViewById(R.id.cancel_btn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });

        Button seatget = (Button) v.findViewById(R.id.seatget);
        seatget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent seatResult;
                // Any tag other than "seat", including a missing tag, opens the
                // current-availability screen.
                if (prefs.getString("tag", "").equals("seat")) {
                    seatResult = new Intent(getActivity(), SeatQueryResult.class);
                } else {
                    seatResult = new Intent(getActivity(), CurrentSeatQueryResult.class);
                }
                // The selected label position indexes the code array; position 0 picks the first
                // quota code.
                String quota = quata[spn_quata.getSelectedItemPosition()];
                // commit writes synchronously, so the quata preference that the result screen
                // falls back on already holds this value.
                prefs.edit().putString("quata", quota).commit();

                seatResult.putExtra("src_code", prefs.getString("srccode", ""));
                seatResult.putExtra("dst_code", prefs.getString("dstcode", ""));
                seatResult.putExtra("train_code", prefs.getString("traincode", ""));
                // Trainresult names the classes ("SECOND AC"); the seat service takes the code ("2A").
                int cls = Arrays.asList(getResources().getStringArray(R.array.train_class_names)).indexOf(spn_class.getSelectedItem());
                // The class name's index in train_class_names selects the code at the same index
                // in class_arrayValues, so the two arrays must stay aligned.
                seatResult.putExtra("cls", getResources().getStringArray(R.array.class_arrayValues)[cls]);
                seatResult.putExtra("quota", quota);
                startActivity(seatResult);
                dismiss();
            }
        });
        return v;
    }
}
