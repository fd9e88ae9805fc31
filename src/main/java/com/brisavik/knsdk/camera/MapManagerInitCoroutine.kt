/*
 * Initializes the map engine, then reports one outcome through an optional callback. An engine
 * error is passed on as is. Success also requires both route and search managers in ManagerHolder.
 * If both are present, the application is stored on the manager and null is reported.
 */
package com.brisavik.knsdk.camera

import android.app.Application
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.objects.errorWithCode
import com.brisavik.knsdk.map.KNMapManager
import com.brisavik.knsdk.state2.ManagerHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

internal class MapManagerInitCoroutine(
    private val manager: KNMapManager,
    private val application: Application,
    private val callback: ((KNError?)-> Unit)?
) {
    suspend fun start(scope: CoroutineScope){
        // Runs in the given scope's context. The callback is invoked from the engine's completion
        // lambda, and a null callback drops every outcome.
        withContext(scope.coroutineContext){
            manager.mapEngine.initialize(application){ error->
                if(error != null){
                    callback?.invoke(error)
                } else {
                    // Both managers must be registered before initialization counts as successful;
                    // otherwise a C501 error is reported.
                    if(ManagerHolder.routeManager != null && ManagerHolder.searchManager != null){
                        manager.application = application
                        // Reports C500 if the application property reads back null after
                        // assignment.
                        if(manager.application != null){
                            callback?.invoke(null)
                        } else {
                            callback?.invoke(errorWithCode("C500", "ApplicationContext has not been initialized."))
                        }
                    } else {
                        // The message names which manager is missing, or both.
                        callback?.invoke(errorWithCode("C501",
                            "C501${if (ManagerHolder.routeManager == null&&ManagerHolder.searchManager == null) "style both is Null"
                            else if(ManagerHolder.routeManager == null) "stylerOfDrive is Null"
                            else if(ManagerHolder.searchManager == null) "stylerIfSearch is Null"
                            else "style not null..?"}]"
                        ))
                    }
                }
            }
        }
    }
}
