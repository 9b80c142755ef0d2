/*
 * Shows one debug option as a row with a title, a subtitle and a radio button, and forwards taps
 * on the whole row to the host's handler as the selected option.
 */
package pellevan.saykit.ads;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import pellevan.saykit.R;

public final class DebugOptionViewHolder extends RecyclerView.ViewHolder {

    public final DebugOptionListener listener;
    public final TextView titleView;
    public final TextView subtitleView;
    public final RadioButton radioButton;

    /**
     * The views are looked up once per holder, so recycled rows reuse them; the three ids must
     * exist in the item layout.
     */
    public DebugOptionViewHolder(final View itemView, final DebugOptionsHost listener) {
        super(itemView);
        this.listener = listener;
        this.titleView = itemView.findViewById(R.id.sk_debug_title);
        this.subtitleView = itemView.findViewById(R.id.sk_debug_subtitle);
        this.radioButton = itemView.findViewById(R.id.sk_debug_radio);
    }

    public final void bind(final DebugOption option) {
        this.titleView.setText(option.title);
        this.subtitleView.setText(option.subtitle);
        this.radioButton.setChecked(option.checked);
        // The click listener is replaced on every bind, so a tap reports the option bound most
        // recently, not an earlier one.
        this.itemView.setOnClickListener((v) -> onItemClick(this, option, v));
    }

    public static final void onItemClick(final DebugOptionViewHolder holder, final DebugOption option, final View view) {
        ((DebugOptionsHost) holder.listener).handler.onOptionSelected(option);
    }
}
