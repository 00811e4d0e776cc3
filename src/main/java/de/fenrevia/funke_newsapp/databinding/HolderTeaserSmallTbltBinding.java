/*
 * Binding type for the holder_teaser_small_tblt layout. It holds non-null references to the card,
 * image holders, plus icons and text views of a teaser item, along with one bindable Boolean.
 * Static factories either inflate the layout or attach to an existing view. A concrete subclass
 * fills the view fields from the inflated hierarchy, after which callers read the fields directly
 * and set the Boolean through setRessortBlockEnabled.
 */
package de.fenrevia.funke_newsapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;

import de.fenrevia.funke_newsapp.R;

/**
 * Abstract so the data-binding runtime can return its concrete implementation from inflate and
 * bind while callers only use these fields and the accessors.
 */
@SuppressWarnings("unchecked")
public abstract class HolderTeaserSmallTbltBinding extends ViewDataBinding {
  @NonNull
  public final ImageView articleImage;

  @NonNull
  public final MaterialCardView card;

  @NonNull
  public final TextView details;

  @NonNull
  public final LinearLayout imageholder;

  @NonNull
  public final RelativeLayout miniteaserImageHolder;

  @NonNull
  public final RelativeLayout plusIconContainer;

  @NonNull
  public final ImageView plusicon;

  @NonNull
  public final ImageView plusiconBlock;

  @NonNull
  public final TextView teaser;

  @NonNull
  public final RelativeLayout textholder;

  @NonNull
  public final TextView title;

  /**
   * Backing value for getRessortBlockEnabled; it stays null until the abstract setter runs, and
   * the subclass decides whether a change triggers a rebind.
   */
  @Bindable
  protected Boolean mRessortBlockEnabled;

  /**
   * _localFieldCount sizes the parent's tracking of observed objects; each view argument is stored
   * exactly as the subclass passes it.
   */
  protected HolderTeaserSmallTbltBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView articleImage, MaterialCardView card, TextView details, LinearLayout imageholder,
      RelativeLayout miniteaserImageHolder, RelativeLayout plusIconContainer, ImageView plusicon,
      ImageView plusiconBlock, TextView teaser, RelativeLayout textholder, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.articleImage = articleImage;
    this.card = card;
    this.details = details;
    this.imageholder = imageholder;
    this.miniteaserImageHolder = miniteaserImageHolder;
    this.plusIconContainer = plusIconContainer;
    this.plusicon = plusicon;
    this.plusiconBlock = plusiconBlock;
    this.teaser = teaser;
    this.textholder = textholder;
    this.title = title;
  }

  public abstract void setRessortBlockEnabled(@Nullable Boolean ressortBlockEnabled);

  @Nullable
  public Boolean getRessortBlockEnabled() {
    return mRessortBlockEnabled;
  }

  /**
   * Uses the process-wide default DataBindingComponent; with attachToParent false a non-null
   * parent still supplies layout params for the root.
   */
  @NonNull
  public static HolderTeaserSmallTbltBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static HolderTeaserSmallTbltBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // The layout id is what lets the runtime pick the concrete binding class to create.
    return ViewDataBinding.<HolderTeaserSmallTbltBinding>inflateInternal(inflater, R.layout.holder_teaser_small_tblt, parent, attachToParent, component);
  }

  @NonNull
  public static HolderTeaserSmallTbltBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static HolderTeaserSmallTbltBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is passed, so the root receives no layout params from a container.
    return ViewDataBinding.<HolderTeaserSmallTbltBinding>inflateInternal(inflater, R.layout.holder_teaser_small_tblt, null, false, component);
  }

  public static HolderTeaserSmallTbltBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static HolderTeaserSmallTbltBinding bind(@NonNull View view, @Nullable Object component) {
    // The runtime chooses the class from the layout id, so the view must be the root of an
    // inflated holder_teaser_small_tblt layout for this cast to hold.
    return (HolderTeaserSmallTbltBinding)bind(component, view, R.layout.holder_teaser_small_tblt);
  }
}
