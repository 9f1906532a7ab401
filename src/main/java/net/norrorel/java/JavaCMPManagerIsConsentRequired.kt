/*
 * Asks the manager whether consent is required and delivers the outcome to a listener on Android's
 * main thread.
 */
package net.norrorel.java

import android.os.Handler
import android.os.Looper

object JavaCMPManagerIsConsentRequired {
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun run(
        manager: JavaCMPManager,
        listener: ConsentRequiredListener
    ) {
        manager.cmpManagerInternal().isConsentRequired { result ->
            mainHandler.post {
                // A non-null exception means failure, so getOrThrow below only runs on success and
                // cannot throw.
                when (val error = result.exceptionOrNull()) {
                    null -> listener.onSuccess(result.getOrThrow())
                    else -> listener.onFailure(error)
                }
            }
        }
    }

}
