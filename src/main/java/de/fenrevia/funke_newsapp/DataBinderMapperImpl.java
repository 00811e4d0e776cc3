/*
 * Maps four data binding layouts to their binding classes for the androidx data binding runtime. A
 * layout resource id is first turned into a local index from 1 to 4 through
 * INTERNAL_LAYOUT_ID_LOOKUP, and the root view's tag must then equal "layout/<name>_0" before the
 * matching binding is built. getLayoutId works the other way, from tag to resource id, and
 * convertBrIdToString names the two binding variables. collectDependencies chains the base
 * adapters mapper from the library, so its layouts are looked up as well.
 */
package de.fenrevia.funke_newsapp;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.fenrevia.funke_newsapp.databinding.FragmentMycardBindingImpl;
import de.fenrevia.funke_newsapp.databinding.FragmentScannerMainBindingImpl;
import de.fenrevia.funke_newsapp.databinding.HolderTeaserSmallTbltBindingImpl;
import de.fenrevia.funke_newsapp.databinding.ViewResortBlockHeaderBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_FRAGMENTMYCARD = 1;

  private static final int LAYOUT_FRAGMENTSCANNERMAIN = 2;

  private static final int LAYOUT_HOLDERTEASERSMALLTBLT = 3;

  private static final int LAYOUT_VIEWRESORTBLOCKHEADER = 4;

  /**
   * Maps resource id to local index; SparseIntArray.get returns 0 for unmapped ids, which is why
   * the indexes start at 1.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(de.fenrevia.funke_newsapp.R.layout.fragment_mycard, LAYOUT_FRAGMENTMYCARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(de.fenrevia.funke_newsapp.R.layout.fragment_scanner_main, LAYOUT_FRAGMENTSCANNERMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(de.fenrevia.funke_newsapp.R.layout.holder_teaser_small_tblt, LAYOUT_HOLDERTEASERSMALLTBLT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(de.fenrevia.funke_newsapp.R.layout.view_resort_block_header, LAYOUT_VIEWRESORTBLOCKHEADER);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Layout ids not in this table give 0 here and end in a null result.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // An untagged root throws rather than falling back to null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTMYCARD: {
          // Only the "_0" tag is accepted: tag "layout/fragment_mycard_0" builds
          // FragmentMycardBindingImpl, and any other tag throws with that tag in the message.
          if ("layout/fragment_mycard_0".equals(tag)) {
            return new FragmentMycardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_mycard is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSCANNERMAIN: {
          if ("layout/fragment_scanner_main_0".equals(tag)) {
            return new FragmentScannerMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_scanner_main is invalid. Received: " + tag);
        }
        case  LAYOUT_HOLDERTEASERSMALLTBLT: {
          if ("layout/holder_teaser_small_tblt_0".equals(tag)) {
            return new HolderTeaserSmallTbltBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for holder_teaser_small_tblt is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWRESORTBLOCKHEADER: {
          if ("layout/view_resort_block_header_0".equals(tag)) {
            return new ViewResortBlockHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_resort_block_header is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Null and unknown tags both map to 0.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for ids not in the table; id 0 is "_all" and id 1 is
    // "ressortBlockEnabled".
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "ressortBlockEnabled");
    }
  }

  /**
   * Inverse of INTERNAL_LAYOUT_ID_LOOKUP, keyed by tag; its keys must stay in step with the tag
   * strings that getDataBinder checks.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(4);

    static {
      sKeys.put("layout/fragment_mycard_0", de.fenrevia.funke_newsapp.R.layout.fragment_mycard);
      sKeys.put("layout/fragment_scanner_main_0", de.fenrevia.funke_newsapp.R.layout.fragment_scanner_main);
      sKeys.put("layout/holder_teaser_small_tblt_0", de.fenrevia.funke_newsapp.R.layout.holder_teaser_small_tblt);
      sKeys.put("layout/view_resort_block_header_0", de.fenrevia.funke_newsapp.R.layout.view_resort_block_header);
    }
  }
}
