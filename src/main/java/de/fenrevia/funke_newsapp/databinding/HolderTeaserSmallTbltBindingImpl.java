/*
 * Concrete binding for holder_teaser_small_tblt. It locates the layout's eleven id-bearing views
 * by array slot and hands them to the abstract parent. The ressortBlockEnabled variable is stored
 * but no expression reads it. As a result, executeBindings only resets the dirty flags, and a
 * rebind changes no view.
 */
package de.fenrevia.funke_newsapp.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import de.fenrevia.funke_newsapp.R;

public class HolderTeaserSmallTbltBindingImpl extends HolderTeaserSmallTbltBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the array filled by mapBindings; slot 0 is the root, so
        // the ids take slots 1 to 11.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.card, 1);
        sViewsWithIds.put(R.id.imageholder, 2);
        sViewsWithIds.put(R.id.miniteaser_image_holder, 3);
        sViewsWithIds.put(R.id.articleImage, 4);
        sViewsWithIds.put(R.id.textholder, 5);
        sViewsWithIds.put(R.id.plusIconContainer, 6);
        sViewsWithIds.put(R.id.plusicon, 7);
        sViewsWithIds.put(R.id.plusiconBlock, 8);
        sViewsWithIds.put(R.id.teaser, 9);
        sViewsWithIds.put(R.id.title, 10);
        sViewsWithIds.put(R.id.details, 11);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public HolderTeaserSmallTbltBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 12 is the slot count: the root plus the eleven ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private HolderTeaserSmallTbltBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields because no observable object is watched; each slot is cast to the
        // parameter type at that position, e.g. slot 4 becomes articleImage.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[4]
            , (com.google.android.material.card.MaterialCardView) bindings[1]
            , (android.widget.TextView) bindings[11]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.TextView) bindings[10]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the tag the layout gave the root so mapBindings could find it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty so a frame is scheduled that runs executeBindings once.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ors, so only flag 1 (0x2L), the general invalidation bit, is
                // pending afterwards.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 1 is accepted; any other id returns false so the caller learns the
        // variable does not belong to this layout.
        if (1 == variableId) {
            setRessortBlockEnabled((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setRessortBlockEnabled(@Nullable java.lang.Boolean RessortBlockEnabled) {
        // Neither a dirty flag nor a rebind request is set, since executeBindings reads nothing
        // from this value.
        this.mRessortBlockEnabled = RessortBlockEnabled;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // With nothing to apply, clearing the flags is all that happens, which makes
        // hasPendingBindings false until the next invalidateAll.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): ressortBlockEnabled
        flag 1 (0x2L): null
    flag mapping end*/
}
