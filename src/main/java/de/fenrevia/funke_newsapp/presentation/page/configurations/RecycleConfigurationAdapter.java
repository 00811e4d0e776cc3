/*
 * Shows ConfigurationRecyclerModel rows in a RecyclerView using a single holder type. setData
 * replaces the rows and selection style from a view model, and add appends rows. Each holder gets
 * the listener passed to the constructor, so row clicks reach the configuration screen through it
 * rather than through this adapter's own onClick, which does nothing.
 */
package de.fenrevia.funke_newsapp.presentation.page.configurations;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import de.fenrevia.funke_newsapp.data.app.model.firebase.style.FirebaseStyleSelectionView;
import de.fenrevia.funke_newsapp.presentation.page.livedata.nolivedata.ConfigurationRessortViewModel;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.ConfigurationRessortHolder;
import de.fenrevia.funke_newsapp.presentation.page.teasers.viewholder.models.ConfigurationRecyclerModel;

import java.util.ArrayList;
import java.util.List;

public class RecycleConfigurationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    public List<ConfigurationRecyclerModel> getmList() {
        return mList;
    }

    private final List<ConfigurationRecyclerModel> mList;
    private FirebaseStyleSelectionView styleSelectionView;
    public LayoutInflater mInflator;
    private final View.OnClickListener clickListener;

    public RecycleConfigurationAdapter(Context context, Object dismisser, View.OnClickListener secondaryOnClickListener) {
        mInflator = LayoutInflater.from(context);
        mList = new ArrayList<>();
        // Handed to every holder in onCreateViewHolder; this is the listener that actually
        // receives row clicks.
        this.clickListener = secondaryOnClickListener;
    }

    @Override
    public void onClick(View view) {
        // use only second click listener to notify the configuration view
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ConfigurationRessortHolder( this, parent, clickListener );
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ConfigurationRecyclerModel model = mList.get(position);
        //noinspection ConstantConditions
        ConfigurationRessortHolder ressortHolder = (ConfigurationRessortHolder) holder;
        // Styles are reapplied on every bind using the row's selection flag, so a recycled view
        // never keeps the previous row's look.
        ressortHolder.setStyles( styleSelectionView, model.isUserSelection() );
        ressortHolder.bindViewHolder(model, position, null );
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same holder type.
        return 0;
    }

    /**
     * Appends without checking for duplicates; notifyDataSetChanged rebinds every row.
     */
    public void add(List<ConfigurationRecyclerModel> data) {
        this.mList.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Replaces all rows and the selection style together, then redraws.
     */
    public void setData(ConfigurationRessortViewModel model) {
        mList.clear();
        mList.addAll(model.cells);
        styleSelectionView = model.styleSelectionView;
        notifyDataSetChanged();
    }

}
