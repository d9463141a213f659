package androidx.databinding;

/**
 * The merged mapper DataBindingUtil instantiates by this name. The data-binding compiler generates
 * it in the app module; it hands every lookup to the app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.callelia.cycliqplus2.DataBinderMapperImpl());
  }
}
