/*
 * Factory type that turns a run-time Context and WorkerParameters into an UpdateWorker.
 */
package store.denco.assembler.data.update;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface UpdateWorker_AssistedFactory extends WorkerAssistedFactory<UpdateWorker> {
}
