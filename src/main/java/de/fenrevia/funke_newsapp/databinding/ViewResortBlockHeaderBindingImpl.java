/*
 * Concrete binding for view_resort_block_header that switches the title's start padding between
 * two dimension resources according to ressortBlockEnabled. Setting the variable marks flag 0x1L,
 * notifies observers and schedules a rebind. executeBindings then copies and clears the flags
 * under the lock, and when 0x1L or 0x2L is set it reads the chosen dimension and applies it with
 * setPaddingStart. Because the constructor's invalidateAll sets 0x2L, the padding is applied once
 * even if the variable is never set.
 */
package de.fenrevia.funke_newsapp.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import de.fenrevia.funke_newsapp.R;

public class ViewResortBlockHeaderBindingImpl extends ViewResortBlockHeaderBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // With no id map, mapBindings finds the root and title only through the tags the layout
        // placed on them.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public ViewResortBlockHeaderBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots: index 0 is the root and index 1 the title view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private ViewResortBlockHeaderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Both tags are cleared once mapBindings has used them.
        this.titleView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        this.mRessortBlockEnabled = RessortBlockEnabled;
        synchronized(this) {
            // Or-ing keeps an already pending full invalidation (0x2L) alongside this change flag.
            mDirtyFlags |= 0x1L;
        }
        // Property id 1 matches the variable id handled in setVariable.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and resetting inside the lock means a change arriving while bindings run
            // marks the binding dirty again instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean RessortBlockEnabled = mRessortBlockEnabled;
        float titleViewAndroidDimenResorrtBlockHeaderPaddingLeftTitleViewAndroidDimenResorrtHeaderPaddingLeft = 0;

        if ((dirtyFlags & 0x3L) != 0) {



                // read androidx.databinding.ViewDataBinding.safeUnbox(RessortBlockEnabled)
                boolean RessortBlockEnabledBoolean = androidx.databinding.ViewDataBinding.safeUnbox(RessortBlockEnabled);
            if((dirtyFlags & 0x3L) != 0) {
                if(RessortBlockEnabledBoolean) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }


                // read safeUnbox(RessortBlockEnabled) ? @dimen/resorrt_block_header_padding_left : @dimen/resorrt_header_padding_left
                titleViewAndroidDimenResorrtBlockHeaderPaddingLeftTitleViewAndroidDimenResorrtHeaderPaddingLeft = RessortBlockEnabledBoolean ? titleView.getResources().getDimension(R.dimen.resorrt_block_header_padding_left) : titleView.getResources().getDimension(R.dimen.resorrt_header_padding_left);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Only the start padding changes; the title's top, end and bottom padding are kept as
            // they are.
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingStart(this.titleView, titleViewAndroidDimenResorrtBlockHeaderPaddingLeftTitleViewAndroidDimenResorrtHeaderPaddingLeft);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): ressortBlockEnabled
        flag 1 (0x2L): null
        flag 2 (0x4L): ressortBlockEnabled ? @dimen/resorrt_block_header_padding_left : @dimen/resorrt_header_padding_left
        flag 3 (0x8L): ressortBlockEnabled ? @dimen/resorrt_block_header_padding_left : @dimen/resorrt_header_padding_left
    flag mapping end*/
}
