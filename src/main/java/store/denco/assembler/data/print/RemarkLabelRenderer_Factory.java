/*
 * Supplies RemarkLabelRenderer instances to Dagger. Each one is built from the Context that the
 * single held provider yields when get() runs.
 */
package store.denco.assembler.data.print;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class RemarkLabelRenderer_Factory implements Factory<RemarkLabelRenderer> {
  private final Provider<Context> contextProvider;

  private RemarkLabelRenderer_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public RemarkLabelRenderer get() {
    // There is no caching here: every get() call builds a new renderer.
    return newInstance(contextProvider.get());
  }

  public static RemarkLabelRenderer_Factory create(Provider<Context> contextProvider) {
    return new RemarkLabelRenderer_Factory(contextProvider);
  }

  public static RemarkLabelRenderer newInstance(Context context) {
    return new RemarkLabelRenderer(context);
  }
}
