package androidx.databinding;

/**
 * The mapper DataBindingUtil instantiates: it merges the app's mapper, which in turn brings in the
 * base adapters' mapper through collectDependencies().
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  /**
   * Package-private, because only DataBindingUtil, which is in this same package, creates it.
   */
  DataBinderMapperImpl() {
    addMapper(new de.fenrevia.funke_newsapp.DataBinderMapperImpl());
  }
}
