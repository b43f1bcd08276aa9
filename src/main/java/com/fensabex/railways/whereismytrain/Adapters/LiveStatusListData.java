package com.fensabex.railways.whereismytrain.Adapters;

import android.app.Activity;

import com.fensabex.railways.whereismytrain.LiveStatusCustomAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The stops of one live-status day, shown by LiveStatusCustomAdapter; the row at currStnID carries
 * the train-wide "departed" flag.
 */
public class LiveStatusListData extends LiveStatusCustomAdapter {

    public LiveStatusListData(Activity activity, ArrayList<HashMap<String, String>> rows, int currStnID) {
        super(activity, rows.get(currStnID), rows);
    }
}
