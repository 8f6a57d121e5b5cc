/*
 * Registers OutboxWorker_AssistedFactory in a map of worker factories keyed by the worker's fully
 * qualified class name string.
 */
package store.denco.assembler.data.outbox;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface OutboxWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("store.denco.assembler.data.outbox.OutboxWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(OutboxWorker_AssistedFactory factory);
}
