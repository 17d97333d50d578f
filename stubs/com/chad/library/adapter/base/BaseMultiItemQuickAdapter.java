package com.chad.library.adapter.base;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the BaseRecyclerViewAdapterHelper library (not served): a RecyclerView adapter
 * with one layout per item type, header views above the data, and expandable rows whose sub items
 * are inserted below them.
 */
public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder>
        extends RecyclerView.Adapter<K> {
    private static final int HEADER_VIEW = 0x10000111;
    private final SparseIntArray layouts = new SparseIntArray();
    private final List<View> headers = new ArrayList<>();
    private final List<T> data;

    public BaseMultiItemQuickAdapter(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
    }

    protected void addItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    protected abstract void convert(K helper, T item);

    public void addHeaderView(View header) {
        // Each header takes its own adapter position here; the library puts all headers in one
        // LinearLayout that occupies a single position.
        headers.add(header);
        notifyItemInserted(headers.size() - 1);
    }

    @Override
    public int getItemCount() {
        return headers.size() + data.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return HEADER_VIEW + position;
        }
        return data.get(position - headers.size()).getItemType();
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= HEADER_VIEW && viewType < HEADER_VIEW + headers.size()) {
            View header = headers.get(viewType - HEADER_VIEW);
            if (header.getParent() != null) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            FrameLayout wrapper = new FrameLayout(parent.getContext());
            wrapper.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            wrapper.addView(header);
            return (K) new BaseViewHolder(wrapper);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layouts.get(viewType), parent, false);
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (position >= headers.size()) {
            convert(holder, data.get(position - headers.size()));
        }
    }

    @SuppressWarnings("unchecked")
    public int expand(int position) {
        int index = position - headers.size();
        if (index < 0 || index >= data.size() || !(data.get(index) instanceof AbstractExpandableItem)) {
            return 0;
        }
        AbstractExpandableItem<T> item = (AbstractExpandableItem<T>) data.get(index);
        if (item.isExpanded()) {
            return 0;
        }
        List<T> subItems = item.getSubItems();
        data.addAll(index + 1, subItems);
        item.setExpanded(true);
        notifyItemChanged(position);
        notifyItemRangeInserted(position + 1, subItems.size());
        return subItems.size();
    }

    @SuppressWarnings("unchecked")
    public int collapse(int position) {
        int index = position - headers.size();
        if (index < 0 || index >= data.size() || !(data.get(index) instanceof AbstractExpandableItem)) {
            return 0;
        }
        AbstractExpandableItem<T> item = (AbstractExpandableItem<T>) data.get(index);
        if (!item.isExpanded()) {
            return 0;
        }
        // Counts only direct sub items; the library's collapse also removes the rows of sub items
        // that are themselves expanded.
        int count = item.getSubItems().size();
        for (int i = 0; i < count && index + 1 < data.size(); i++) {
            data.remove(index + 1);
        }
        item.setExpanded(false);
        notifyItemChanged(position);
        notifyItemRangeRemoved(position + 1, count);
        return count;
    }
}
