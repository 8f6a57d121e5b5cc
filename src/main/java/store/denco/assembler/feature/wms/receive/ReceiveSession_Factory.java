/*
 * Supplies ReceiveSession objects for Dagger through one shared factory that is created lazily.
 * ReceiveSession takes no dependencies, so newInstance just calls its no-argument constructor.
 */
package store.denco.assembler.feature.wms.receive;

import dagger.internal.Factory;

public final class ReceiveSession_Factory implements Factory<ReceiveSession> {
  @Override
  public ReceiveSession get() {
    // Each get returns a new session object.
    return newInstance();
  }

  public static ReceiveSession_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ReceiveSession newInstance() {
    return new ReceiveSession();
  }

  private static final class InstanceHolder {
    static final ReceiveSession_Factory INSTANCE = new ReceiveSession_Factory();
  }
}
