/*
 * Feeds a RecyclerView of VPN servers with an optional header row at adapter position 0. While a
 * header is set, adapter positions run one ahead of list indexes, and toDataPosition converts them
 * for both binding and click reporting. Each row shows the server name and flag, then either a VIP
 * or SVIP badge when the server's type is above the stored "user_type", or a signal icon derived
 * from its ping.
 */
package app.ui.line;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.unblock.proxy.unlimitedvpn.R;

import java.util.ArrayList;
import java.util.List;

import um.util.DensityUtil;
import um.util.SettingsStore;
import um.model.VpnServiceModel;
import um.ui.widget.SignalView;

public class LineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * setItems replaces this reference with the caller's list, so the adapter reads that list
     * directly.
     */
    private List<VpnServiceModel> items;
    private OnItemClickListener listener;
    private View headerView;

    public LineAdapter(Context context) {
        items = new ArrayList<>();
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // View type 1 marks the header row and 0 a server row; position 0 is the header only while
        // a header view is set.
        return (position == 0 && headerView != null) ? 1 : 0;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header holder wraps the single headerView instance, so it fills exactly one row.
        return viewType == 1 ? new HeaderViewHolder(headerView) : new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_line, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header row has no model to bind.
        if (getItemViewType(position) == 1) {
            return;
        }
        // With a header, adapter position 3 reads items.get(2); without one the indexes match.
        position = toDataPosition(position);
        VpnServiceModel model = items.get(position);
        ((ItemViewHolder) holder).nameView.setText(model.getName());
        ((ItemViewHolder) holder).logoView.setImageResource(model.getFlag());
        ((ItemViewHolder) holder).vipBadge.setVisibility(View.GONE);
        ((ItemViewHolder) holder).svipBadge.setVisibility(View.GONE);

        // A recycled row may still hold a previous row's signal icon, so it is cleared before one
        // may be added.
        if (((ItemViewHolder) holder).signalContainer.getChildCount() > 0) {
            ((ItemViewHolder) holder).signalContainer.removeAllViews();
        }
        // Type 20 needs a "user_type" of at least 20 and type 10 at least 10 (default 0); below
        // that the badge replaces the signal icon.
        if (model.getType() == 20 && SettingsStore.getInstance().getInt("user_type", 0) < 20) {
            ((ItemViewHolder) holder).svipBadge.setVisibility(View.VISIBLE);
        } else if (model.getType() == 10 && SettingsStore.getInstance().getInt("user_type", 0) < 10) {
            ((ItemViewHolder) holder).vipBadge.setVisibility(View.VISIBLE);
        } else {
            if (model.getPing() > 0) {
                // Maps ping to a signal level: ping 100 gives 899/250 + 1 = 4, ping 500 gives
                // 499/250 + 1 = 2 and ping 999 gives 0 + 1 = 1; pings of 0 or less show no icon.
                int pingLevel = (999 - model.getPing()) / 250 + 1;
                SignalView signal = new SignalView(context, pingLevel);
                signal.setLayoutParams(new FrameLayout.LayoutParams(DensityUtil.dpToPx(20), DensityUtil.dpToPx(14)));
                ((ItemViewHolder) holder).signalContainer.addView(signal);
            }
        }
    }

    /**
     * convert to real data position
     * 转换为真实的数据索引
     *
     * @param position adapter position
     * @return real data position
     */
    private int toDataPosition(int position) {
        return headerView == null ? position : position - 1;
    }

    @Override
    public int getItemCount() {
        // One extra row when a header is set.
        return items.size() + (headerView == null ? 0 : 1);
    }

    public void setItems(List<VpnServiceModel> items) {
        if (items != null) {
            // A null list is ignored and the previous items stay shown.
            this.items = items;
            notifyDataSetChanged();
        }
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        notifyItemInserted(0);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView logoView;
        private TextView nameView;
        private TextView vipBadge;
        private TextView svipBadge;
        private FrameLayout signalContainer;
        private TextView descView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            logoView = itemView.findViewById(R.id.logo);
            nameView = itemView.findViewById(R.id.name);
            vipBadge = itemView.findViewById(R.id.status_vip);
            svipBadge = itemView.findViewById(R.id.status_svip);
            signalContainer = itemView.findViewById(R.id.fl);
            descView = itemView.findViewById(R.id.desc);
            itemView.setOnClickListener(this::onItemClicked);
        }

        /**
         * 条目点击回调
         *
         * @param itemView item view
         */
        private void onItemClicked(View itemView) {
            // Reports the list index rather than the adapter position, so the listener can index
            // its own server list; a listener must be set before any row is clicked.
            LineAdapter.this.listener.onItemClick(toDataPosition(getAdapterPosition()));
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickListener {

        /**
         * item click callback
         * 条目点击回调
         *
         * @param position clicked position
         */
        void onItemClick(int position);
    }
}
