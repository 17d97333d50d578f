/*
 * Binds a list of AppItem to RecyclerView rows and keeps each item's checked flag in step with
 * taps.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import free.proxy.vpninfinite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per app with its icon, name and a check; a tap on the row toggles the check.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.Holder> {
    private final LayoutInflater inflater;
    /**
     * Starts as an empty list so getItemCount works before setApps is called.
     */
    private List<AppItem> apps = new ArrayList<>();

    public AppListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setApps(List<AppItem> apps) {
        // The list is kept by reference, not copied, so getApps later returns the same objects
        // with the checks the user changed.
        this.apps = apps;
        // Redraws every row because there is nothing to diff against.
        notifyDataSetChanged();
    }

    public List<AppItem> getApps() {
        return apps;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_app_using_vpn, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // The checkbox is set from the model on every bind, so a recycled row never keeps the
        // previous item's state.
        AppItem item = apps.get(position);
        holder.icon.setImageDrawable(item.getIcon());
        holder.name.setText(item.getName());
        holder.check.setChecked(item.isChecked());
        // A fresh listener on each bind captures this position's item; the model is flipped first
        // and the box is then set from it, so the two cannot drift apart.
        holder.itemView.setOnClickListener(v -> {
            item.setChecked(!item.isChecked());
            holder.check.setChecked(item.isChecked());
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * Caches the row's views so binding does not search the layout again.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final CheckBox check;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.iv_app_icon);
            name = view.findViewById(R.id.tv_app_name);
            check = view.findViewById(R.id.cb_app);
        }
    }
}
