/*
 * Builds InstallSafeMomentGate through its no-argument constructor. With no providers to hold,
 * create() returns one shared factory from a lazily loaded holder, while each get() still makes a
 * new gate.
 */
package store.denco.assembler.feature.update;

import dagger.internal.Factory;

public final class InstallSafeMomentGate_Factory implements Factory<InstallSafeMomentGate> {
  @Override
  public InstallSafeMomentGate get() {
    return newInstance();
  }

  public static InstallSafeMomentGate_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static InstallSafeMomentGate newInstance() {
    return new InstallSafeMomentGate();
  }

  private static final class InstanceHolder {
    static final InstallSafeMomentGate_Factory INSTANCE = new InstallSafeMomentGate_Factory();
  }
}
