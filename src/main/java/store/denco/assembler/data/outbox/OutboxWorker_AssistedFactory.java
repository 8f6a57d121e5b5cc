/*
 * Declares the assisted factory that creates OutboxWorker instances for WorkManager.
 */
package store.denco.assembler.data.outbox;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface OutboxWorker_AssistedFactory extends WorkerAssistedFactory<OutboxWorker> {
}
