/*
 * Feeds the picked videos' thumbnail bitmaps into the grid, inflating one row layout per list
 * entry and reading straight from the list the activity passes in, so positions match the pick
 * order.
 */
package com.evnonex.videomerge;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.evnonex.videoeditor.R;

import java.util.ArrayList;

class ThumbnailAdapter extends ArrayAdapter<VideoThumbnail> {

    private Context context;
    private int layoutResId;
    private ArrayList<VideoThumbnail> thumbnails;

    ThumbnailAdapter(Context context, int layoutResourceId,
                            ArrayList<VideoThumbnail> thumbnails) {
        super(context, layoutResourceId, thumbnails);
        layoutResId = layoutResourceId;
        this.context = context;
        this.thumbnails = thumbnails;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);
            holder = new ViewHolder();
            holder.thumbnailView = row.findViewById(R.id.item_image);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        VideoThumbnail video = thumbnails.get(position);
        holder.thumbnailView.setImageBitmap(video.getBitmap());

        return row;
    }

    private static class ViewHolder {
        ImageView thumbnailView;
    }


}
