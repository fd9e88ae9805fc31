/*
 * One work item for the connection actor: a job type, the operation to run, and an optional
 * deferred for its result.
 */
package com.brisavik.knsdk.download2

import com.brisavik.knsdk.common.util.KNConnectionActorJob
import kotlinx.coroutines.CompletableDeferred

data class KNConnectionActorWorkPool<A>(val workType: KNConnectionActorJob, val operation: () -> Unit, val response: CompletableDeferred<A>?)
