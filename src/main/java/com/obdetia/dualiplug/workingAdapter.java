/*
 * List adapter that turns an ArrayList of workingInfo items into rows of the layout passed in. The
 * list is held by reference, so items added to it appear on the next refresh; the row id is just
 * the position. getView reuses recycled rows and, for an item marked playing, highlights the title
 * and starts the image's frame animation.
 */
package com.obdetia.dualiplug;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class workingAdapter extends BaseAdapter {

	private Context mContext = null;
	private int layout = 0;
	private ArrayList<workingInfo> data = null;
	private LayoutInflater inflater = null;

	public workingAdapter(Context context, int alayout, ArrayList<workingInfo> aData) {

		mContext = context;
		layout = alayout;
		data = aData;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

    	// A recycled row is reused, so every field below is set again to avoid showing a previous
    	// item's data.
    	if (convertView == null) {
			convertView = inflater.inflate(layout, viewGroup, false);
		}

		// The row layout must contain all five of these ids, or the setters below throw a
		// NullPointerException.
		ImageView iv_img = (ImageView)convertView.findViewById(R.id.img);
        TextView iv_text = (TextView)convertView.findViewById(R.id.MusicTitle);
		TextView iv_filetype = (TextView)convertView.findViewById(R.id.fileType);
		TextView iv_fileindex = (TextView)convertView.findViewById(R.id.fileIndex);
		ImageView iv_backImg = (ImageView)convertView.findViewById(R.id.backImg);

		iv_img.setBackgroundResource(data.get(position).imageResId);
		iv_text.setText(data.get(position).musicTitle);
		iv_filetype.setText(data.get(position).fileType);
		// Converted to a String because setText with an int would treat the number as a string
		// resource id.
		iv_fileindex.setText(String.valueOf(data.get(position).fileIndex));
		iv_backImg.setBackgroundResource(data.get(position).backImageResId);

        if(data.get(position).isPlaying) {
            iv_text.setTextColor(mContext.getResources().getColor(R.color.list_view_select_text));

            // For a playing item, imageResId must name an animation drawable, since the background
            // is cast to AnimationDrawable here.
            AnimationDrawable frameAnimation = (AnimationDrawable) iv_img.getBackground();
            frameAnimation.start();

        } else {
            iv_text.setTextColor(mContext.getResources().getColor(R.color.list_view_normal_text));
        }
		return convertView;
    }
}
