/*
 * Creates OutboxWorker instances by mixing runtime values with injected ones. The app Context and
 * WorkerParameters are passed into get by the caller, while Outbox, OutboxSender and CrashUploader
 * come from providers stored by create. Unlike the plain factories, this class does not implement
 * Factory, because a worker cannot be built without the two runtime arguments.
 */
package store.denco.assembler.data.outbox;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.Provider;

import store.denco.assembler.data.crash.CrashUploader;

public final class OutboxWorker_Factory {
  private final Provider<Outbox> outboxProvider;

  private final Provider<OutboxSender> senderProvider;

  private final Provider<CrashUploader> crashUploaderProvider;

  private OutboxWorker_Factory(Provider<Outbox> outboxProvider, Provider<OutboxSender> senderProvider,
      Provider<CrashUploader> crashUploaderProvider) {
    this.outboxProvider = outboxProvider;
    this.senderProvider = senderProvider;
    this.crashUploaderProvider = crashUploaderProvider;
  }

  public OutboxWorker get(Context appContext, WorkerParameters params) {
    // The two call arguments come first, then the three provider values in constructor order; each
    // call builds a new OutboxWorker.
    return newInstance(appContext, params, outboxProvider.get(), senderProvider.get(), crashUploaderProvider.get());
  }

  public static OutboxWorker_Factory create(Provider<Outbox> outboxProvider,
      Provider<OutboxSender> senderProvider, Provider<CrashUploader> crashUploaderProvider) {
    return new OutboxWorker_Factory(outboxProvider, senderProvider, crashUploaderProvider);
  }

  /**
   * Static entry that builds a worker when every dependency is already at hand, with no providers
   * involved.
   */
  public static OutboxWorker newInstance(Context appContext, WorkerParameters params, Outbox outbox,
      OutboxSender sender, CrashUploader crashUploader) {
    return new OutboxWorker(appContext, params, outbox, sender, crashUploader);
  }
}
