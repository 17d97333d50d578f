/*
 * Feeds a RecyclerView grid with one row per AppItem, showing its icon and name, and tapping a row
 * launches that app's package. setData swaps the whole list and redraws every row.
 * onCreateViewHolder inflates item_quick_app into a Holder that caches its two views, and
 * onBindViewHolder fills those views and installs the tap handler.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import free.proxy.vpninfinite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of launchable apps; a tap opens the app.
 */
public class QuickAppAdapter extends RecyclerView.Adapter<QuickAppAdapter.Holder> {
    private final Context context;
    /**
     * Starts empty, so the grid shows no rows until setData runs.
     */
    private List<AppItem> data = new ArrayList<>();

    public QuickAppAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<AppItem> data) {
        // Keeps the caller's list itself rather than a copy; a null list would make getItemCount
        // throw.
        this.data = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_quick_app, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        AppItem item = data.get(position);
        holder.icon.setImageDrawable(item.getIcon());
        holder.name.setText(item.getName());
        // Set again on every bind because holders are recycled and must launch the item now at
        // this position.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(item.getPackageName());
            // The intent is null when the package has no launcher entry or is no longer installed,
            // and the tap then does nothing.
            if (intent != null) {
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.iv_quick_app_icon);
            name = view.findViewById(R.id.tv_quick_app_name);
        }
    }
}
