/*
 * An empty final class that declares no fields, methods or constructors.
 */
package store.denco.assembler;

public final class AssemblerApp_ComponentTreeDeps {
}
