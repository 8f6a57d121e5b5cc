/*
 * Implements the UpdateWorker factory by forwarding each create() call, with its Context and
 * WorkerParameters, to the wrapped UpdateWorker_Factory, which adds the injected dependencies. The
 * two static methods each wrap one such implementation in an instance provider. One is typed for
 * javax.inject and the other for Dagger's internal provider.
 */
package store.denco.assembler.data.update;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class UpdateWorker_AssistedFactory_Impl implements UpdateWorker_AssistedFactory {
  private final UpdateWorker_Factory delegateFactory;

  UpdateWorker_AssistedFactory_Impl(UpdateWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public UpdateWorker create(Context appContext, WorkerParameters params) {
    return delegateFactory.get(appContext, params);
  }

  public static Provider<UpdateWorker_AssistedFactory> create(
      UpdateWorker_Factory delegateFactory) {
    return InstanceFactory.create(new UpdateWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<UpdateWorker_AssistedFactory> createFactoryProvider(
      UpdateWorker_Factory delegateFactory) {
    return InstanceFactory.create(new UpdateWorker_AssistedFactory_Impl(delegateFactory));
  }
}
