/*
 * A RecyclerView adapter for a tracking settings list that mixes TrackingSection headers and
 * TrackingCellItem rows in one List<Object>. getItemViewType maps each item to a header or channel
 * type, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it and styles
 * the text from the global Firebase style. Each row's switch reports changes to the listener
 * passed to the constructor. The switch tag holds the tracking system id, so a single shared
 * listener can tell which system was toggled.
 */
package de.fenrevia.funke_newsapp.presentation.page.tracking;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.TrackingSection;
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.TrackingSystem;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyle;
import de.fenrevia.funke_newsapp.util.ConfigUtils;
import de.fenrevia.funke_newsapp.util.FlavorConfigurator;
import de.fenrevia.funke_newsapp.util.LayoutUtils;

import java.util.List;

public class TrackingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Channel rows use the literal 2 in getItemViewType, so this value must stay different from 2
     * or rows would be inflated as headers.
     */
    private final int TYPE_HEADER = 1;

    /**
     * Must be supplied through setData before the list is laid out, because getItemCount and
     * binding read it directly.
     */
    private List<Object> data;
    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
    private ColorStateList toggleTrackStates;
    private ColorStateList toggleThumbStates;

    public TrackingAdapter(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    /**
     * Triggers a full rebind; list positions are not tracked individually, so any change needs
     * another setData call.
     */
    public void setData(List<Object> data) {
        this.data = data;
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        if (viewType == TYPE_HEADER) {
            return new TrackingSectionHeaderViewHolder(layoutInflater.inflate(R.layout.list_view_item_header, parent, false));
        } else {
            View view = layoutInflater.inflate(R.layout.list_item_notification_channel, parent, false);
            // The container's left margin is 0 when the consent policy returns 1 and 20 dp
            // converted to pixels otherwise. It is set once per created holder, so recycled rows
            // keep the margin they were created with.
            if (FlavorConfigurator.Companion.configuration().cleverPushConsentPolicy() == 1) {
                View container = view.findViewById(R.id.notification_channel_container);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
                layoutParams.leftMargin = 0;
                container.setLayoutParams(layoutParams);
            } else {
                View container = view.findViewById(R.id.notification_channel_container);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
                layoutParams.leftMargin = LayoutUtils.dpToPx(20);
                container.setLayoutParams(layoutParams);
            }
            return new TrackingChannelViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = data.get(position);
        // The style is fetched from the app-wide holder on every bind, so style changes take
        // effect for newly bound rows.
        FirebaseStyle style = App.getFirebaseDataHolder().style;

        if (item instanceof TrackingCellItem) {
            TrackingChannelViewHolder viewHolder = (TrackingChannelViewHolder) holder;
            TrackingCellItem cellItem = (TrackingCellItem) item;
            TrackingSystem trackingSystem = cellItem.getTrackingSystem();

            viewHolder.title.setText(trackingSystem.getName());
            // The checked state is restored before the row is enabled, and the user's listener is
            // silent during that restore.
            this.handleToggle(viewHolder.toggle, cellItem);
            viewHolder.toggle.setEnabled(true);
            // A detail view is shown only when its text is non-null and is hidden otherwise; an
            // empty string still shows the view.
            if(trackingSystem.getDetailsTitle() != null){
                viewHolder.tvDetailsTitle.setVisibility(View.VISIBLE);
            }
            else{
                viewHolder.tvDetailsTitle.setVisibility(View.GONE);
            }
            if(trackingSystem.getDetailsInfo() != null){
                viewHolder.tvDetailsInfo.setVisibility(View.VISIBLE);
            }
            else{
                viewHolder.tvDetailsInfo.setVisibility(View.GONE);
            }
            // The text is set even when the view is hidden, so a recycled row never keeps text
            // from an earlier item.
            viewHolder.tvDetailsTitle.setText(trackingSystem.getDetailsTitle());
            viewHolder.tvDetailsInfo.setText(trackingSystem.getDetailsInfo());

            ConfigUtils.setFirebaseItemStyle(viewHolder.tvDetailsTitle,style.selectionView.entry.selected.title);
            ConfigUtils.setFirebaseItemStyle(viewHolder.tvDetailsInfo,style.cleverpushTermsStyle.text);
        } else if(item instanceof TrackingSection) {
            TrackingSectionHeaderViewHolder viewHolder = (TrackingSectionHeaderViewHolder) holder;
            TrackingSection section = (TrackingSection) item;

            viewHolder.title.setText(section.getTitle());
            ConfigUtils.setFirebaseItemStyle(viewHolder.title,style.selectionView.entry.selected.title);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any item that is not a TrackingCellItem, including a TrackingSection, gets the header
        // type.
        if (data.get(position) instanceof TrackingCellItem) return 2;
        return TYPE_HEADER;
    }

    private void handleToggle(SwitchCompat toggle, TrackingCellItem cellItem) {
        // The listener is removed first so that setChecked, while restoring the saved state on a
        // recycled view, does not fire the user callback with the previous row's tag. It is
        // re-attached only after the tag has been updated.
        toggle.setOnCheckedChangeListener(null);
        toggle.setChecked(cellItem.getTrackingSystem().isSelected());
        // The listener reads this tag to learn which tracking system the switch belongs to.
        toggle.setTag(cellItem.getTrackingSystem().getId());
        toggle.setOnCheckedChangeListener(this.onCheckedChangeListener);
    }

    static class TrackingChannelViewHolder extends RecyclerView.ViewHolder {
        public TextView title, tvDetailsTitle, tvDetailsInfo;
        public SwitchCompat toggle;

        public TrackingChannelViewHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.list_item_notification_channel_title);

            this.tvDetailsTitle = itemView.findViewById(R.id.tvDetailsTitle);
            this.tvDetailsInfo = itemView.findViewById(R.id.tvDetailsInfo);

            this.toggle = itemView.findViewById(R.id.list_item_notification_channel_toggle);
        }
    }

    static class TrackingSectionHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public TrackingSectionHeaderViewHolder(View itemView) {
            super(itemView);
            // The header layout reuses the same title view id as the channel rows.
            this.title = itemView.findViewById(R.id.list_item_notification_channel_title);
        }
    }
}
