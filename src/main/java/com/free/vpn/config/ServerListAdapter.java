/*
 * Renders a two-level server list: country header rows that expand to show their servers, with
 * server rows beneath them. Each bind reads the current server from ConfigManager, the VIP one in
 * VIP mode, to tick the row that matches a live connection. It also picks a free or premium label
 * for the row. A tap on a header row toggles it open or shut, while taps on the name, ping or
 * server area go to the ServerSelectionListener set by the host. The two constructor flags decide
 * how the tick and the label are chosen.
 */
package com.free.vpn.config;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.free.allconnect.ConfigManager;
import com.free.allconnect.bean.CountryBean;
import com.free.allconnect.bean.ServerBean;
import com.free.base.helper.util.Utils;

import free.proxy.vpninfinite.R;

import java.util.List;

public class ServerListAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * Null until setSelectionListener is called; every click handler returns early while it is
     * null.
     */
    private ServerSelectionListener listener;
    /**
     * True for the VIP tab's list, where a tick also needs the premium flags of row and active
     * server to agree.
     */
    private boolean premiumTab;
    /**
     * When true, labels are worked out from a country's servers, and outside the VIP tab the tick
     * ignores the premium flag.
     */
    private boolean mixedTabs;

    /**
     * One layout is registered per item type; an item of any other type passes through convert
     * without being bound.
     */
    public ServerListAdapter(List<MultiItemEntity> entries, boolean isPremiumTab, boolean hasMixedEntries) {
        super(entries);
        this.premiumTab = isPremiumTab;
        this.mixedTabs = hasMixedEntries;
        addItemType(ServerBean.TYPE_COUNTRY, R.layout.server_item);
        addItemType(ServerBean.TYPE_CITY, R.layout.server_sub_item);
    }



    /**
     * Colour for a ping time, split into bands of at most 200, at most 400, and above.
     */
    private int getPingColor(long pingTime) {
        if (pingTime <= 200) return Utils.getApp().getResources().getColor(R.color.rate_text_snd);
        if (pingTime <= 400) return Utils.getApp().getResources().getColor(R.color.rate_text_snd);
        else return Utils.getApp().getResources().getColor(R.color.rate_text_snd);
    }

    /**
     * Colour for a load percentage, split into bands of at most 30, at most 60, and above.
     */
    private int getLoadColor(int loadPercentage) {
        if (loadPercentage <= 30) return Utils.getApp().getResources().getColor(R.color.rate_text_snd);
        if (loadPercentage <= 60) return Utils.getApp().getResources().getColor(R.color.rate_text_snd);
        else return Utils.getApp().getResources().getColor(R.color.rate_text_snd);
    }

    /**
     * Toggles a header open or shut. getAdapterPosition is negative when the holder no longer has
     * a position, so both calls are skipped then, and any exception from the base adapter is
     * printed rather than crashing the tap. Example: tapping an open header at position 3 calls
     * collapse(3), which takes its server rows out of the list.
     */
    public void onCountryClick(final BaseViewHolder holder, final CountryBean countryData, View view) {
        try {
            int pos = holder.getAdapterPosition();
            if (pos >= 0 && countryData.isExpanded()) {
                collapse(pos);
            } else {
                if (pos >= 0) expand(pos);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reports the tapped country to the listener as the chosen one, if a listener is set.
     */
    public void onCountryPingClick(CountryBean countryData, View view) {
        if (listener == null) return;
        if (!mixedTabs) {
            listener.onCountrySelected(countryData);
        } else {
            listener.onCountrySelected(countryData);
        }
    }

    /**
     * The name is its own click target apart from the row, so tapping it selects the country
     * instead of toggling it.
     */
    public void onCountryNameClick(CountryBean countryData, View view) {
        if (listener == null) return;
        if (!mixedTabs) {
            listener.onCountrySelected(countryData);
        } else {
            listener.onCountrySelected(countryData);
        }
    }

    /**
     * Reports the tapped server to the listener, if one is set; a tap on the server container
     * leads to the same call.
     */
    public void onServerClick(ServerBean serverData, View view) {
        if (listener == null) return;
        if (!mixedTabs) {
            listener.onServerSelected(serverData);
        } else {
            listener.onServerSelected(serverData);
        }
    }

    public void onServerSubContainerClick(ServerBean serverData, View view) {
        if (listener == null) return;
        if (!mixedTabs) {
            listener.onServerSelected(serverData);
        } else {
            listener.onServerSelected(serverData);
        }
    }

    /**
     * Clicks have no effect until this is set; passing null turns selection reporting off again.
     */
    public void setSelectionListener(ServerSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Binds one row. The active server is read once per bind, from the VIP slot in VIP mode and
     * the normal slot otherwise, then compared with the row to decide its tick.
     */
    @Override
    public void convert(final BaseViewHolder holder, MultiItemEntity item) {
        ServerBean activeServer = null;
        if (ConfigManager.getInstance().isVipMode()) {
            activeServer = ConfigManager.getInstance().getVipCurrentServer();
        } else {
            activeServer = ConfigManager.getInstance().getCurrentServer();
        }
        int viewType = holder.getItemViewType();
        if (viewType == ServerBean.TYPE_COUNTRY) {
            final CountryBean country = (CountryBean) item;
            // The title format gets the country name and the number of its servers, e.g. a country
            // with 4 servers passes 4.
            holder.setText(R.id.item_country_name,
                    Utils.getApp().getString(R.string.country_item_title,
                            country.getCountryName(), country.getSubItems().size()));
            holder.setText(R.id.item_server_load,
                    Utils.getApp().getString(R.string.server_usage_format, country.getLoad()));
            holder.setTextColor(R.id.item_server_load, getLoadColor(country.getLoad()));
            long ping = country.getPingTime();
            holder.setText(R.id.item_ping_time,
                    Utils.getApp().getString(R.string.server_delay_time, ping));
            holder.setTextColor(R.id.item_ping_time, getPingColor(ping));
            country.inflateCountryFlag(holder.getView(R.id.item_regionFlag));
            TextView freeLabel = holder.getView(R.id.freeLabel);
            TextView premiumLabel = holder.getView(R.id.freevipLabel);
            // In mixed lists the label follows the servers inside: a country with one free and one
            // premium server shows the premium label. If all its servers are of one kind, the
            // country's own premium flag decides. INVISIBLE rather than GONE keeps both labels'
            // space, so the row does not shift.
            if (mixedTabs) {
                boolean hasFree = false;
                boolean hasPremium = false;
                for (ServerBean srv : country.getSubItems()) {
                    if (srv.isPremium()) {
                        hasPremium = true;
                    } else {
                        hasFree = true;
                    }
                }
                if (hasFree && hasPremium) {
                    freeLabel.setVisibility(View.INVISIBLE);
                    premiumLabel.setVisibility(View.VISIBLE);
                } else {
                    if (country.isPremium()) {
                        freeLabel.setVisibility(View.INVISIBLE);
                        premiumLabel.setVisibility(View.VISIBLE);
                    } else {
                        premiumLabel.setVisibility(View.INVISIBLE);
                        freeLabel.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (country.isPremium()) {
                    freeLabel.setVisibility(View.INVISIBLE);
                    premiumLabel.setVisibility(View.VISIBLE);
                } else {
                    premiumLabel.setVisibility(View.INVISIBLE);
                    freeLabel.setVisibility(View.VISIBLE);
                }
            }
            TextView countryText = holder.getView(R.id.item_country_name);
            // The arrow points up for an open header and down for a shut one. setCompoundDrawables
            // draws nothing without bounds, so each drawable is first given its minimum size.
            if (country.isExpanded()) {
                Drawable arrowUp = ContextCompat.getDrawable(Utils.getApp(), R.drawable.arrow_up);
                arrowUp.setBounds(0, 0, arrowUp.getMinimumWidth(), arrowUp.getMinimumHeight());
                countryText.setCompoundDrawables(null, null, arrowUp, null);
            } else {
                Drawable arrowDown = ContextCompat.getDrawable(Utils.getApp(), R.drawable.arrow_down);
                arrowDown.setBounds(0, 0, arrowDown.getMinimumWidth(), arrowDown.getMinimumHeight());
                countryText.setCompoundDrawables(null, null, arrowDown, null);
            }
            // A header is ticked only while connected and only when the active server's country
            // name equals this one. Outside mixed lists the premium flags must also agree, so a
            // country shown in both tabs is ticked in just one. For example, when connected to a
            // premium server in Japan, the Free tab's Japan header fails the flag check while the
            // VIP tab's Japan header passes.
            View selectionBtn = holder.getView(R.id.item_radio_button);
            boolean isSelected = false;
            if (!premiumTab) {
                if (mixedTabs) {
                    if (activeServer != null && !premiumTab && mixedTabs
                            && ConfigManager.getInstance().isConnected()) {
                        if (TextUtils.equals(activeServer.getCountryName(), country.getCountryName())) {
                            isSelected = true;
                        }
                    }
                } else {
                    if (activeServer != null && activeServer.isPremium() == country.isPremium()
                            && !premiumTab && ConfigManager.getInstance().isConnected()) {
                        if (TextUtils.equals(activeServer.getCountryName(), country.getCountryName())) {
                            isSelected = true;
                        }
                    }
                }
            } else {
                if (activeServer != null && activeServer.isPremium() == country.isPremium()
                        && premiumTab && ConfigManager.getInstance().isConnected()) {
                    if (TextUtils.equals(activeServer.getCountryName(), country.getCountryName())) {
                        isSelected = true;
                    }
                }
            }
            selectionBtn.setSelected(isSelected);
            // Listeners are set again on every bind because holders are reused across rows; the
            // final holder and country captured here tie each tap to the row just bound.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCountryClick(holder, country, v);
                }
            });
            // The ping and name views take their own taps, so tapping them selects the country
            // instead of toggling it.
            holder.getView(R.id.item_ping_time).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCountryPingClick(country, v);
                }
            });
            holder.getView(R.id.item_country_name).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCountryNameClick(country, v);
                }
            });
        } else if (viewType == ServerBean.TYPE_CITY) {
            final ServerBean server = (ServerBean) item;
            holder.setText(R.id.item_country_name, server.getAliaName());
            holder.setText(R.id.item_server_load,
                    Utils.getApp().getString(R.string.server_usage_format, server.getLoad()));
            holder.setTextColor(R.id.item_server_load, getLoadColor(server.getLoad()));
            holder.setText(R.id.item_ping_time,
                    Utils.getApp().getString(R.string.server_delay_time, server.getPingTime()));
            holder.setTextColor(R.id.item_ping_time, getPingColor(server.getPingTime()));
            server.inflateCountryFlag(holder.getView(R.id.item_regionFlag));
            TextView freeLabel = holder.getView(R.id.freeLabel);
            if (server.isPremium()) {
                freeLabel.setVisibility(View.INVISIBLE);
            } else {
                freeLabel.setVisibility(View.INVISIBLE);
            }
            // Same tick rules as for headers, but matched on host, so only the exact connected
            // server is ticked, not every server in its country.
            View selBtn = holder.getView(R.id.item_radio_button);
            boolean selected = false;
            if (!premiumTab) {
                if (mixedTabs) {
                    if (activeServer != null && !premiumTab && mixedTabs
                            && ConfigManager.getInstance().isConnected()) {
                        if (TextUtils.equals(activeServer.getHost(), server.getHost())) {
                            selected = true;
                        }
                    }
                } else {
                    if (activeServer != null && activeServer.isPremium() == server.isPremium()
                            && !premiumTab && ConfigManager.getInstance().isConnected()) {
                        if (TextUtils.equals(activeServer.getHost(), server.getHost())) {
                            selected = true;
                        }
                    }
                }
            } else {
                if (activeServer != null && activeServer.isPremium() == server.isPremium()
                        && premiumTab && ConfigManager.getInstance().isConnected()) {
                    if (TextUtils.equals(activeServer.getHost(), server.getHost())) {
                        selected = true;
                    }
                }
            }
            selBtn.setSelected(selected);
            // Both the name and the container around it report the server; the name has its own
            // listener as a separate target.
            holder.getView(R.id.item_country_name).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onServerClick(server, v);
                }
            });
            holder.getView(R.id.server_sub_item_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onServerSubContainerClick(server, v);
                }
            });
        }
    }

    /**
     * Callbacks the host implements to act on a chosen server or country, or on a cleared choice.
     */
    public interface ServerSelectionListener {
        void onServerSelected(ServerBean server);
        void onCountrySelected(CountryBean country);
        void onSelectionCleared();
    }
}
