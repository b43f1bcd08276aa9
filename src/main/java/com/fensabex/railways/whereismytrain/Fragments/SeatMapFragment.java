/*
 * Inflates a layout holding one ImageView and sets it to the drawable resource id given as the int
 * argument "img". The argument bundle must be set before the view is created.
 */
package com.fensabex.railways.whereismytrain.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fensabex.railways.whereismytrain.R;

/**
 * Shows one coach seat-map image; the drawable id comes in the "img" argument.
 */
public class SeatMapFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_seat_map, container, false);
        ImageView seat_map_img = (ImageView) rootView.findViewById(R.id.seat_map_img);
        // getInt returns 0 when the key is absent, which leaves the image empty.
        seat_map_img.setImageResource(getArguments().getInt("img"));
        return rootView;
    }
}
