package de.fenrevia.funke_newsapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.fenrevia.funke_newsapp.R;

/**
 * Abstract binding for the scanner screen; only its root is used, and the layout has no variables.
 */
@SuppressWarnings("unchecked")
public abstract class FragmentScannerMainBinding extends ViewDataBinding {
  protected FragmentScannerMainBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static FragmentScannerMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentScannerMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return ViewDataBinding.<FragmentScannerMainBinding>inflateInternal(inflater, R.layout.fragment_scanner_main, parent, attachToParent, component);
  }

  @NonNull
  public static FragmentScannerMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentScannerMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentScannerMainBinding>inflateInternal(inflater, R.layout.fragment_scanner_main, null, false, component);
  }

  public static FragmentScannerMainBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentScannerMainBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentScannerMainBinding)bind(component, view, R.layout.fragment_scanner_main);
  }
}
