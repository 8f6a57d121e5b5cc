/*
 * Creates ScanLookupCache objects, which need no dependencies. create returns one shared factory
 * held in InstanceHolder, while get and newInstance build a fresh cache on every call.
 */
package store.denco.assembler.data.wms;

import dagger.internal.Factory;

public final class ScanLookupCache_Factory implements Factory<ScanLookupCache> {
  @Override
  public ScanLookupCache get() {
    return newInstance();
  }

  public static ScanLookupCache_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ScanLookupCache newInstance() {
    return new ScanLookupCache();
  }

  private static final class InstanceHolder {
    static final ScanLookupCache_Factory INSTANCE = new ScanLookupCache_Factory();
  }
}
