/*
 * Generic RecyclerView holder that simply wraps any View subtype as its item view.
 */
package com.fensabex.railways.whereismytrain;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ViewWrapper<V extends View> extends RecyclerView.ViewHolder
{

	public ViewWrapper(V itemView) {
		super(itemView);
	}
	
}
