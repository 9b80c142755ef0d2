/*
 * Binds one DebugItem row in a RecyclerView. It sets the title, shows the icon only when the item
 * has an icon resource, and sends a tap to the listener of the owning DebugAdapter.
 */
package pellevan.saykit.ads;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import pellevan.saykit.R;

public final class DebugViewHolder extends RecyclerView.ViewHolder {

    public final DebugAdapterBase adapter;
    public final TextView titleView;
    public final ImageView iconView;

    public DebugViewHolder(View rootView, DebugAdapter adapter) {
        super(rootView);
        // Stored under the base type but cast back to DebugAdapter on click; the constructor's
        // DebugAdapter parameter is what makes that cast hold.
        this.adapter = adapter;
        this.titleView = rootView.findViewById(R.id.sk_debug_title);
        this.iconView = rootView.findViewById(R.id.sk_debug_icon);
    }

    public void bind(DebugItem item) {
        titleView.setText(item.title);
        if (item.iconRes != null) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(item.iconRes);
        } else {
            iconView.setVisibility(View.GONE);
        }
        // Each bind installs a fresh listener, so a recycled row reports the item it bound last.
        itemView.setOnClickListener((v) -> onItemClick(this, item, v));
    }

    public static void onItemClick(DebugViewHolder holder, DebugItem item, View v) {
        ((DebugAdapter) holder.adapter).listener.onSelect(item);
    }
}
