/*
 * Creates PackerSessionStats, which needs no dependencies. One shared factory serves all callers,
 * while each get() still returns a new object.
 */
package store.denco.assembler.data.reward;

import dagger.internal.Factory;

public final class PackerSessionStats_Factory implements Factory<PackerSessionStats> {
  @Override
  public PackerSessionStats get() {
    return newInstance();
  }

  public static PackerSessionStats_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static PackerSessionStats newInstance() {
    return new PackerSessionStats();
  }

  /**
   * This holder class is loaded on the first create() call, so the JVM builds INSTANCE lazily and
   * only once.
   */
  private static final class InstanceHolder {
    static final PackerSessionStats_Factory INSTANCE = new PackerSessionStats_Factory();
  }
}
