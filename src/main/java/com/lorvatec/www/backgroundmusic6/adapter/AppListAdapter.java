/*
 * Shows installed applications in a RecyclerView. Each row's icon and label are loaded from the
 * PackageManager when the row is bound. A click reads itemClickListener at the moment it happens,
 * so a newly set listener works at once; the key listener, by contrast, is copied onto a row only
 * when that row is bound.
 */
package com.lorvatec.www.backgroundmusic6.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvatec.www.backgroundmusic6.R;

import java.util.List;

/**
 * 应用列表适配器：每行显示应用的图标与名称，点击时把该应用报告给监听器
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {
    private Context context;
    /**
     * Kept by reference, not copied; getItemCount and the click handler read it each time, and a
     * null list shows no rows.
     */
    private List<ApplicationInfo> applications;
    /**
     * The row layout must hold an ImageView with id icon and a TextView with id label.
     */
    private int layoutRes;
    private ItemClickListener itemClickListener;
    private View.OnKeyListener keyListener;

    public AppListAdapter(Context context, List<ApplicationInfo> applications, int layoutRes) {
        this.context = context;
        this.applications = applications;
        this.layoutRes = layoutRes;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Set on every row bound from then on, so keys pressed on any row reach the same listener.
     */
    public void setKeyListener(View.OnKeyListener keyListener) {
        this.keyListener = keyListener;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so that the layout's own size attributes apply.
        View itemView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        return new AppViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final AppViewHolder holder, int position) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo info = applications.get(position);
        // loadIcon and loadLabel query the PackageManager on every bind, including for recycled
        // rows.
        holder.icon.setImageDrawable(info.loadIcon(packageManager));
        holder.label.setText(info.loadLabel(packageManager));
        // A new listener is set on each bind, replacing the one left from the row's previous item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it is still right after the list moved.
                // A row that is being removed has no position and reports nothing.
                int clickedPosition = holder.getAdapterPosition();
                if (itemClickListener != null && clickedPosition != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(applications.get(clickedPosition), v, clickedPosition);
                }
            }
        });
        // A null keyListener clears any key listener the recycled row carried.
        holder.itemView.setOnKeyListener(keyListener);
    }

    @Override
    public int getItemCount() {
        return applications == null ? 0 : applications.size();
    }

    /**
     * 列表项点击监听
     */
    public interface ItemClickListener {
        /**
         * position is the adapter position at the moment of the click, the same index as info in
         * the list.
         */
        void onItemClick(ApplicationInfo info, View view, int position);
    }

    static class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView label;

        AppViewHolder(View itemView) {
            super(itemView);
            // These lookups run once per created row, not once per bind.
            icon = (ImageView) itemView.findViewById(R.id.icon);
            label = (TextView) itemView.findViewById(R.id.label);
        }
    }
}
