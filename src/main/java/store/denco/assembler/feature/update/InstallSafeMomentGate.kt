package store.denco.assembler.feature.update

import android.app.ActivityManager
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Says when a silent install may run: a silent install restarts the app, so it waits until no
 * screen of the app is visible and no one's work is cut off.
 */
@Singleton
class InstallSafeMomentGate @Inject constructor() {
    fun isSafeMoment(): Boolean {
        val info = ActivityManager.RunningAppProcessInfo()
        ActivityManager.getMyMemoryState(info)
        return info.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
    }
}
