/*
 * Binds a list of CrossPromoApp to RecyclerView items inflated from cross_promo_item. The list is
 * kept by reference rather than copied, so the caller's later edits show after it notifies the
 * adapter. AppHolder caches each item's icon and name views so that binding does no view lookups.
 */
package com.evnonex.newscreen;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnonex.CrossPromoApp;
import com.evnonex.videoeditor.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The home screen's grid of promoted apps: each item shows the app's icon, loaded from its
 * icon_url, and its name.
 */
public class CrossPromoAdapter extends RecyclerView.Adapter<CrossPromoAdapter.AppHolder> {

    private Context context;
    private ArrayList<CrossPromoApp> apps;

    public CrossPromoAdapter(Context context, ArrayList<CrossPromoApp> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the layout's params while letting the
        // RecyclerView add the item itself.
        return new AppHolder(LayoutInflater.from(context).inflate(R.layout.cross_promo_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AppHolder holder, int position) {
        CrossPromoApp app = apps.get(position);
        holder.name.setText(app.getAppName());
        // Picasso cancels any earlier load into the same recycled ImageView, so a reused holder
        // does not end up with the previous app's icon.
        Picasso.with(context).load(app.getIconUrl()).placeholder(R.drawable.progress_animation)
                .error(R.drawable.error).into(holder.icon);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public static class AppHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        AppHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.promo_icon);
            name = itemView.findViewById(R.id.promo_name);
        }
    }
}
