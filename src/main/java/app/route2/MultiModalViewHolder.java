/*
 * Holds the views of the multimodal settings row shown by a HeaderAdapter, tints its background
 * and both texts from colour resources, and shows the stored multimodal choice on its switch. The
 * switch starts from the boolean "MultiModalEnabled" in the private "MultiModalPreferences" file,
 * which is false when the key is absent. A SwitchChangeListener of kind 0, given this holder as
 * owner, writes later toggles back to the same key and asks the adapter's callback for new
 * results.
 */
package app.route2;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.materialswitch.MaterialSwitch;

import androidx.core.content.ContextCompat;

import uk.co.teldera.isubway.R;

public final class MultiModalViewHolder extends RecyclerView.ViewHolder {

    public final HeaderAdapter settingsAdapter;
    public final TextView titleView;
    public final TextView subtitleView;
    public final ImageView iconView;
    public final MaterialSwitch multiModalSwitch;
    public final Chip chip;

    public MultiModalViewHolder(HeaderAdapter adapter, View view) {
        super(view);
        this.settingsAdapter = adapter;
        view.setBackgroundColor(ContextCompat.getColor(adapter.context, 2131100654));
        titleView = view.findViewById(R.id.title);
        titleView.setTextColor(ContextCompat.getColor(adapter.context, 2131100650));
        subtitleView = view.findViewById(R.id.subtitle);
        subtitleView.setTextColor(ContextCompat.getColor(adapter.context, 2131100650));
        iconView = view.findViewById(R.id.iconView);
        multiModalSwitch = view.findViewById(R.id.multimodalSwitch);
        chip = view.findViewById(R.id.chip);
        final SharedPreferences sharedPreferences = adapter.context.getSharedPreferences("MultiModalPreferences", Context.MODE_PRIVATE);
        boolean isEnabled = sharedPreferences.getBoolean("MultiModalEnabled", false);
        // The stored state is applied before the listener is attached, so restoring it here
        // neither writes preferences nor triggers a results request.
        multiModalSwitch.setChecked(isEnabled);
        multiModalSwitch.setOnCheckedChangeListener(new SwitchChangeListener(this, 0));

    }
}
