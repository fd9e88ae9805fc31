/*
 * One work item for the guidance actor: a job type, the operation to run, and an optional deferred
 * for its result.
 */
package com.brisavik.knsdk.download2

import com.brisavik.knsdk.common.util.KNGuidanceActorJob
import kotlinx.coroutines.CompletableDeferred

data class KNGuidanceActorWorkPool<A>(val workType: KNGuidanceActorJob, val operation: () -> Unit, val response: CompletableDeferred<A>?)
