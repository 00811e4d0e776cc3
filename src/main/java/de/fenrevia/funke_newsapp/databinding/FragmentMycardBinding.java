package de.fenrevia.funke_newsapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.fenrevia.funke_newsapp.R;

/**
 * Abstract binding for the MyCard screen: the header with back arrow and title, the web view and
 * the progress overlay. The layout has no variables.
 */
@SuppressWarnings("unchecked")
public abstract class FragmentMycardBinding extends ViewDataBinding {
  @NonNull
  public final WebView mycardWebview;

  @NonNull
  public final ImageView navigationBackClickArea;

  @NonNull
  public final RelativeLayout navigationHeaderContainer;

  @NonNull
  public final TextView navigationHeaderText;

  @NonNull
  public final RelativeLayout progressLayout;

  protected FragmentMycardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      WebView mycardWebview, ImageView navigationBackClickArea,
      RelativeLayout navigationHeaderContainer, TextView navigationHeaderText,
      RelativeLayout progressLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.mycardWebview = mycardWebview;
    this.navigationBackClickArea = navigationBackClickArea;
    this.navigationHeaderContainer = navigationHeaderContainer;
    this.navigationHeaderText = navigationHeaderText;
    this.progressLayout = progressLayout;
  }

  @NonNull
  public static FragmentMycardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentMycardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return ViewDataBinding.<FragmentMycardBinding>inflateInternal(inflater, R.layout.fragment_mycard, parent, attachToParent, component);
  }

  @NonNull
  public static FragmentMycardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentMycardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentMycardBinding>inflateInternal(inflater, R.layout.fragment_mycard, null, false, component);
  }

  public static FragmentMycardBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentMycardBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentMycardBinding)bind(component, view, R.layout.fragment_mycard);
  }
}
