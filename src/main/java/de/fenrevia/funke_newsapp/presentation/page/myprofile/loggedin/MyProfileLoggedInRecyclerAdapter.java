/*
 * Renders the logged-in profile's account links as rows, each a title with an optional trailing
 * icon and a divider. setData supplies both the items and the style object; until it runs, both
 * are null, so it has to come before any item count or bind. Each row's tag encodes target, url
 * and title, and the click listener passed in forwards that tag on. Rows whose target is logout
 * get the logout button style and all caps, while all other rows share the account link style.
 */
package de.fenrevia.funke_newsapp.presentation.page.myprofile.loggedin;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.fenrevia.funke_newsapp.R;
import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleUserAccount;
import de.fenrevia.funke_newsapp.presentation.model.myprofile.MyProfileListItem;
import de.fenrevia.funke_newsapp.util.ConfigUtils;
import de.fenrevia.funke_newsapp.util.LayoutUtils;

import java.util.List;

public class MyProfileLoggedInRecyclerAdapter extends RecyclerView.Adapter<MyProfileLoggedInRecyclerAdapter.MyProfileLoggedInViewHolder> {

    /**
     * These values are used both as targets compared by the presenter and as icon names matched in
     * onBindViewHolder.
     */
    public static final String TARGET_PHONE = "phone";
    public static final String TARGET_MAIL = "mail";
    public static final String TARGET_LOGOUT = "logout";

    private List<MyProfileListItem> data;
    private FirebaseStyleUserAccount userAccountStyles;
    private final View.OnClickListener onClickListener;
    private final Resources resources;

    public MyProfileLoggedInRecyclerAdapter(View.OnClickListener onClickListener, Resources resources) {
        this.onClickListener = onClickListener;
        this.resources = resources;
    }

    @NonNull
    @Override
    public MyProfileLoggedInViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.layout_logged_in_option, parent, false);

        return new MyProfileLoggedInViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyProfileLoggedInViewHolder holder, int position) {
        MyProfileListItem item = data.get(position);

        holder.title.setText(item.accountLink.title);
        // Joined with "--==--" so the presenter can split the tag back into target, url and title;
        // a missing url goes in empty, so the presenter opens nothing for it.
        String value = item.accountLink.target + "--==--" + (item.accountLink.url != null ? item.accountLink.url : "") + "--==--" + item.accountLink.title;
        holder.itemView.setTag(value);
        // Every row gets the same listener; the tag is what tells the rows apart.
        holder.itemView.setOnClickListener(onClickListener);

        Drawable icon = null;

        // A link without an icon name gets the chevron; an unknown icon name shows no icon.
        if (item.accountLink.icon != null) {
            switch (item.accountLink.icon) {
                case TARGET_PHONE:
                    icon = resources.getDrawable(R.drawable.ic_local_phone);
                    holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
                    break;
                case TARGET_MAIL:
                    icon = resources.getDrawable(R.drawable.ic_email);
                    holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
                    break;
                case TARGET_LOGOUT:
                    icon = resources.getDrawable(R.drawable.ic_power_settings);
                    holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
                    break;
                default:
                    holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    break;
            }
        } else {
            icon = resources.getDrawable(R.drawable.ic_chevron);
            holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
        }

        if (icon != null) {
            // Each icon that is shown, the chevron included, is tinted with the primary color.
            icon.setTint(resources.getColor(R.color.colorPrimary));
        }

        // A new drawable is made on each bind because the background color depends on the row's
        // target; the rounding is 12 pixels.
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(12f);

        // To apply styles for logout
        if (item.accountLink.target.equals(TARGET_LOGOUT)) {
            shape.setColor(LayoutUtils.parseColor(
                    userAccountStyles.logoutButton.backgroundColor));

            holder.title.setBackground(shape);
            // Caps and background are set in both branches because a recycled holder may still
            // carry the other row type's settings.
            holder.title.setAllCaps(true);
            ConfigUtils.setFirebaseItemStyle(holder.title, userAccountStyles.logoutButton.title);
        }
        // To apply styles for all other links
        else {
            shape.setColor(LayoutUtils.parseColor(
                    userAccountStyles.accountLink.backgroundColor));

            holder.title.setBackground(shape);
            holder.title.setAllCaps(false);
            ConfigUtils.setFirebaseItemStyle(holder.title, userAccountStyles.accountLink.title);

        }

        // Visibility is set both ways for the same reason: a recycled holder may still show a
        // divider from an earlier row.
        if (item.shouldShowDivider) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // data starts as null and is filled only by setData.
        return data.size();
    }

    public void setData(List<MyProfileListItem> listItems, FirebaseStyleUserAccount firebaseStyleUserAccount) {
        this.data = listItems;
        this.userAccountStyles = firebaseStyleUserAccount;
        // Rebinds every row, since both the items and the styles may have changed.
        notifyDataSetChanged();
    }

    /**
     * Looks up the title and divider once for each inflated row, so binds do not repeat
     * findViewById.
     */
    static class MyProfileLoggedInViewHolder extends RecyclerView.ViewHolder {

        private final TextView title;
        private final View divider;

        MyProfileLoggedInViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.my_profile_logged_in_title);
            divider = itemView.findViewById(R.id.my_profile_logged_in_group_divider);
        }
    }
}
