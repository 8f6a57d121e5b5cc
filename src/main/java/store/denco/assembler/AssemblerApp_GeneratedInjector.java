/*
 * Declares injectAssemblerApp, which SingletonC inherits to inject an AssemblerApp instance.
 */
package store.denco.assembler;

public interface AssemblerApp_GeneratedInjector {
  void injectAssemblerApp(AssemblerApp assemblerApp);
}
