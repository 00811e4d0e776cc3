package de.fenrevia.funke_newsapp.presentation.page.notification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleSelectionView;
import de.fenrevia.funke_newsapp.data.app.model.notification.NotificationChannelCategory;
import de.fenrevia.funke_newsapp.data.app.model.notification.NotificationItem;
import de.fenrevia.funke_newsapp.presentation.page.notification.model.NotificationViewModel;
import de.fenrevia.funke_newsapp.util.ConfigUtils;
import de.fenrevia.funke_newsapp.util.LayoutUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the push channels: category and channel rows, each with a switch tagged with its
 * NotificationChannelCategory or NotificationChannel, whose changes go to the presenter. Each row
 * keeps its list index as position, which the presenter hands back through refreshItemAt.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ChannelViewHolder> {

    private final Context context;
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
    /**
     * The list starts empty, so getItemCount is 0 and nothing is bound before setData.
     */
    private List<NotificationItem> items = Collections.emptyList();
    private FirebaseStyleSelectionView styleSelectionView;
    // A category's own state is fixed at construction, so the adapter keeps the switched ones.
    private final Set<NotificationChannelCategory> checkedCategories = new HashSet<>();

    /**
     * The presenter listens to every switch. setData replaces it along with the data.
     */
    public NotificationAdapter(NotificationPresenter presenter, Context context) {
        this.onCheckedChangeListener = presenter;
        this.context = context;
    }

    /**
     * Replaces the list, numbers its rows and redraws everything.
     */
    public void setData(NotificationViewModel viewModel, NotificationPresenter presenter) {
        this.items = viewModel.notificationItems;
        this.styleSelectionView = viewModel.styleSelectionView;
        this.onCheckedChangeListener = presenter;
        // The set is rebuilt from the new list's categories, so no category from an earlier list
        // keeps its switched state.
        checkedCategories.clear();
        for (int i = 0; i < items.size(); i++) {
            NotificationItem item = items.get(i);
            // An item holds either a channel or a category. A null channel means the category is
            // present.
            if (item.notificationChannel != null) {
                // The position is the list index, for example 2 for the third row. refreshItemAt
                // later receives it back.
                item.notificationChannel.setPosition(i);
            } else {
                item.notificationChannelCategory.setPosition(i);
                if (item.notificationChannelCategory.isSubscribed()) {
                    checkedCategories.add(item.notificationChannelCategory);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Keeps the new switch state of the row at position and rebinds it, so its title takes the
     * selected or normal style. The payload lets the animator rebind the same row instead of
     * cross-fading to a new one.
     */
    public void refreshItemAt(int position, boolean checked) {
        // position must index the current items. After setData, the same number refers to the row
        // at that index in the new list.
        NotificationItem item = items.get(position);
        if (item.notificationChannel != null) {
            item.notificationChannel.setSubscribed(checked);
        } else if (checked) {
            checkedCategories.add(item.notificationChannelCategory);
        } else {
            checkedCategories.remove(item.notificationChannelCategory);
        }
        notifyItemChanged(position, checked);
    }

    @NonNull
    @Override
    public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChannelViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_notification_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelViewHolder holder, int position) {
        NotificationItem item = items.get(position);
        String title;
        boolean checked;
        Object tag;
        if (item.notificationChannel != null) {
            title = item.notificationChannel.name;
            checked = item.notificationChannel.isSubscribed();
            tag = item.notificationChannel;
        } else {
            title = item.notificationChannelCategory.getName();
            // A category is read from the set rather than isSubscribed(), so user switches show
            // after a rebind.
            checked = checkedCategories.contains(item.notificationChannelCategory);
            tag = item.notificationChannelCategory;
        }

        holder.title.setText(title);
        // styleSelectionView is set together with items in setData, so it is present whenever a
        // row is bound.
        ConfigUtils.setFirebaseItemStyle(holder.title, checked ? styleSelectionView.entry.selected.title : styleSelectionView.entry.normal.title);

        // The listener is removed while the state is set, so binding a recycled row reports no
        // change the user did not make.
        holder.toggle.setOnCheckedChangeListener(null);
        holder.toggle.setChecked(checked);
        // The presenter finds the channel or category through this tag. It is set before the
        // listener returns.
        holder.toggle.setTag(tag);
        holder.toggle.setOnCheckedChangeListener(onCheckedChangeListener);

        // Space above the first entry, below the last one and after the last channel of a group.
        // Both margins are set every time, because a recycled row keeps its layout params.
        int space = LayoutUtils.dpToPx(16);
        // The cast requires the container's parent in the layout to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.container.getLayoutParams();
        layoutParams.topMargin = item.shouldShowSpaceOnFirstItem() ? space : 0;
        // The last channel of a group and the last entry both get 16 dp below. Every other row
        // gets 0.
        layoutParams.bottomMargin = item.shouldShowSpaceOnLastItem() || item.shouldShowGroupDivider() ? space : 0;
        holder.container.setLayoutParams(layoutParams);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ChannelViewHolder extends RecyclerView.ViewHolder {
        final View container;
        final TextView title;
        final SwitchCompat toggle;

        ChannelViewHolder(View itemView) {
            super(itemView);
            this.container = itemView.findViewById(R.id.notification_channel_container);
            this.title = itemView.findViewById(R.id.list_item_notification_channel_title);
            this.toggle = itemView.findViewById(R.id.list_item_notification_channel_toggle);
        }
    }
}
