/*
 * Shows one of the two row lists a DrawerViewModel holds, and setRessortData or setSettingsData
 * swaps in the whole list and redraws. getItemViewType picks a row kind from which field of the
 * NavDrawerItem is set, onCreateViewHolder inflates that kind's layout, and onBindViewHolder fills
 * it and attaches the tag and click listener. The ressort chevron is tinted only once
 * setFirebaseStyleMenu has stored a menu style.
 */
package de.fenrevia.funke_newsapp.presentation.page.drawer;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.fenrevia.funke_newsapp.App;
import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleMenu;
import de.fenrevia.funke_newsapp.presentation.model.menu.NavDrawerItem;
import de.fenrevia.funke_newsapp.presentation.page.drawer.viewholders.MenuSettingsItemViewHolder;
import de.fenrevia.funke_newsapp.presentation.page.livedata.nolivedata.DrawerViewModel;
import de.fenrevia.funke_newsapp.util.LayoutUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of one drawer tab: ressorts (the plus ressort with its own row, an expanded ressort as the
 * header of its sub-ressorts), meta links, settings and the login or logout entry. Each row's root
 * carries the id DrawerPresenter tells the kinds apart by and the NavDrawerItem as its tag; clicks
 * go to the DrawerFragment.
 */
class DrawerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kinds 0 to 3 use RowHolder and kinds 4 and 5 use MenuSettingsItemViewHolder;
     * onBindViewHolder tells the two apart by holder class.
     */
    private static final int TYPE_RESSORT = 0;
    private static final int TYPE_RESSORT_PLUS = 1;
    private static final int TYPE_SUB_RESSORT = 2;
    private static final int TYPE_META = 3;
    private static final int TYPE_SETTINGS = 4;
    private static final int TYPE_ACCOUNT = 5;

    /**
     * DrawerPresenter's fixed title of the logout entry.
     */
    private static final String LOGOUT_TITLE = "Abmelden";

    private final View.OnClickListener clickListener;
    /**
     * Empty until data arrives, so getItemCount returns 0. Later it is the view model's own list,
     * held by reference and not copied.
     */
    private List<NavDrawerItem> items = new ArrayList<>();
    private FirebaseStyleMenu firebaseStyleMenu;

    DrawerListAdapter(DrawerFragment drawerFragment) {
        // The fragment handles clicks on every row and reads the bound NavDrawerItem from the
        // row's tag.
        this.clickListener = drawerFragment;
    }

    void setFirebaseStyleMenu(DrawerViewModel model) {
        // Only stores the style and triggers no redraw, so it reaches only rows bound after this
        // call.
        firebaseStyleMenu = model.firebaseStyleMenu;
    }

    void setRessortData(DrawerViewModel model) {
        // Replaces the whole list and rebinds every row, since no per-item change is reported.
        items = model.menuRessortItems;
        notifyDataSetChanged();
    }

    void setSettingsData(DrawerViewModel model) {
        items = model.menuSettingsItems;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in a fixed order: an item with structureRessort counts as a ressort even
        // if other fields are set. An item with none of the three fields is a settings or account
        // entry and must carry settingsMenuItem.
        NavDrawerItem item = items.get(position);
        if (item.structureRessort != null) {
            return item.structureRessort.isPlusRessort ? TYPE_RESSORT_PLUS : TYPE_RESSORT;
        } else if (item.structureRessortChild != null) {
            return TYPE_SUB_RESSORT;
        } else if (item.menuLink != null) {
            return TYPE_META;
        }
        return isAccountItem(item) ? TYPE_ACCOUNT : TYPE_SETTINGS;
    }

    /**
     * The login entry carries the configured login title, the logout entry a fixed title.
     */
    private boolean isAccountItem(NavDrawerItem item) {
        // The title must be non-null here. For example, "Abmelden" gives TYPE_ACCOUNT, the
        // configured login title gives TYPE_ACCOUNT too, and any other title gives TYPE_SETTINGS.
        String title = item.settingsMenuItem.title;
        return LOGOUT_TITLE.equals(title) || title.equals(App.getFirebaseDataHolder().config.settingsLoginTitle);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_RESSORT_PLUS:
                return new RowHolder(inflater.inflate(R.layout.drawer_item_ressort_plus, parent, false));
            case TYPE_SUB_RESSORT:
                return new RowHolder(inflater.inflate(R.layout.drawer_item_sub_ressort, parent, false));
            case TYPE_META:
                return new RowHolder(inflater.inflate(R.layout.drawer_item_meta, parent, false));
            case TYPE_SETTINGS:
                return new MenuSettingsItemViewHolder(inflater.inflate(R.layout.drawer_item_settings, parent, false));
            case TYPE_ACCOUNT:
                return new MenuSettingsItemViewHolder(inflater.inflate(R.layout.drawer_item_account, parent, false));
            default:
                // Also covers TYPE_RESSORT (0), the plain ressort row.
                return new RowHolder(inflater.inflate(R.layout.drawer_item_ressort, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NavDrawerItem item = items.get(position);
        // Tag and listener are set on every bind because holders are recycled, so the tag must
        // always point to the current item.
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(clickListener);

        // Settings and account rows share one holder, which shows only a title and a top divider.
        if (holder instanceof MenuSettingsItemViewHolder) {
            MenuSettingsItemViewHolder settingsHolder = (MenuSettingsItemViewHolder) holder;
            settingsHolder.title.setText(item.settingsMenuItem.title);
            settingsHolder.firstItemDivider.setVisibility(item.getShowFirstItemDivider() ? View.VISIBLE : View.GONE);
            return;
        }

        // Every holder other than MenuSettingsItemViewHolder is a RowHolder, so the cast holds.
        RowHolder row = (RowHolder) holder;
        String title;
        // Same field order as getItemViewType; the final branch is the meta link.
        if (item.structureRessort != null) {
            title = item.structureRessort.title;
        } else if (item.structureRessortChild != null) {
            title = item.structureRessortChild.title;
        } else {
            title = item.menuLink.title;
        }
        row.title.setText(title);
        row.dividerTop.setVisibility(item.getShowFirstItemDivider() ? View.VISIBLE : View.GONE);
        row.dividerBottom.setVisibility(item.getShowLastItemDivider() ? View.VISIBLE : View.GONE);

        // Checked by view type because only the ressort layouts have the icon; in other rows it is
        // null.
        if (holder.getItemViewType() == TYPE_RESSORT) {
            // A ressort with sub-ressorts shows a chevron in the menu's icon colour, turned down
            // while it is expanded.
            boolean hasChildren = item.structureRessort.children != null && !item.structureRessort.children.isEmpty();
            row.icon.setVisibility(hasChildren ? View.VISIBLE : View.GONE);
            // Both angles are set on every bind so a recycled holder does not keep an earlier
            // rotation.
            row.icon.setRotation(item.isChildHeader() ? 90f : 0f);
            if (firebaseStyleMenu != null) {
                row.icon.setColorFilter(LayoutUtils.parseColor(firebaseStyleMenu.iconColor), PorterDuff.Mode.SRC_IN);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A ressort, sub-ressort or meta link row: its title, the dividers above and below, and the
     * ressort rows' icon (null in the other rows).
     */
    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final View dividerTop;
        final View dividerBottom;
        final ImageView icon;

        /**
         * findViewById returns null for an id the inflated layout lacks, which is why icon is null
         * outside the ressort rows.
         */
        RowHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.menu_item_title);
            dividerTop = itemView.findViewById(R.id.menu_item_divider_top);
            dividerBottom = itemView.findViewById(R.id.menu_item_divider_bottom);
            icon = itemView.findViewById(R.id.menu_item_icon);
        }
    }
}
