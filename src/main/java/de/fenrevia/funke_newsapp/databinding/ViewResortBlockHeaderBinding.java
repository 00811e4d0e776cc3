/*
 * Binding type for the view_resort_block_header layout. It exposes the title TextView and one
 * bindable Boolean, ressortBlockEnabled, which the concrete class turns into the title's start
 * padding. Static inflate and bind methods obtain instances through the data-binding runtime.
 */
package de.fenrevia.funke_newsapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.fenrevia.funke_newsapp.R;

/**
 * Abstract so the runtime can return its implementation while callers only see titleView and the
 * accessors.
 */
@SuppressWarnings("unchecked")
public abstract class ViewResortBlockHeaderBinding extends ViewDataBinding {
  @NonNull
  public final TextView titleView;

  /**
   * Read back by getRessortBlockEnabled; it is null until set, and the implementation treats null
   * as false.
   */
  @Bindable
  protected Boolean mRessortBlockEnabled;

  protected ViewResortBlockHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView titleView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleView = titleView;
  }

  public abstract void setRessortBlockEnabled(@Nullable Boolean ressortBlockEnabled);

  @Nullable
  public Boolean getRessortBlockEnabled() {
    return mRessortBlockEnabled;
  }

  /**
   * The root is inflated against the parent's layout params and, when attachToParent is true, also
   * added to that parent.
   */
  @NonNull
  public static ViewResortBlockHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewResortBlockHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return ViewDataBinding.<ViewResortBlockHeaderBinding>inflateInternal(inflater, R.layout.view_resort_block_header, parent, attachToParent, component);
  }

  @NonNull
  public static ViewResortBlockHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewResortBlockHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Without a parent the root's layout attributes are not turned into layout params.
    return ViewDataBinding.<ViewResortBlockHeaderBinding>inflateInternal(inflater, R.layout.view_resort_block_header, null, false, component);
  }

  public static ViewResortBlockHeaderBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewResortBlockHeaderBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of a view_resort_block_header layout for the cast to hold.
    return (ViewResortBlockHeaderBinding)bind(component, view, R.layout.view_resort_block_header);
  }
}
