/*
 * Declares the method that injects dependencies into an existing MainActivity instance.
 */
package store.denco.assembler;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
