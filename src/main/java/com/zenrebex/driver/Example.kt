/*
 * Drives the navigation module from Kotlin the way a JavaScript caller would and prints every
 * outcome. run takes the module's functions in a fixed order: initialize, the readiness check, a
 * full trip, a trip that is missing fields, mute on and off, and stop. It then mounts the module's
 * view. Each async call waits in the host's settle loop until its promise answers, so each step
 * starts only after the one before it has finished.
 */
package com.zenrebex.driver

import android.app.Activity
import android.view.ViewGroup
import android.widget.TextView
import com.zenrebex.kakaonavi.KakaoNaviModule
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise

/**
 * The start's example: it does the JavaScript side's part, calling the native module's functions
 * by name through the Expo stand-in with its own inputs, and prints what each resolves or rejects
 * and every event. [settle] lets the host run the main thread until a call has answered.
 */
class Example(private val activity: Activity, private val settle: (done: () -> Boolean) -> Unit) {
  /**
   * The event callback prints every event the module emits, by name and body.
   */
  private val appContext = AppContext(activity.application, activity) { name, body ->
    println("event $name $body")
  }
  private val module = KakaoNaviModule().also { it.appContext = appContext }
  private val definition = module.definition()

  fun run() {
    call("initialize", "example-app-key", "example-user")
    call("isReady")
    val from = mapOf("lat" to 37.5665, "lng" to 126.9780, "name" to "City Hall")
    val to = mapOf("lat" to 37.5547, "lng" to 126.9707, "name" to "Station")
    val via = listOf(mapOf("lat" to 37.5600, "lng" to 126.9750, "name" to "Pick-up"))
    call("startTrip", mapOf("from" to from, "to" to to, "viaPoints" to via, "requestId" to "example-1"))
    // The second trip has only a from point, to show how the module answers a request with no to,
    // viaPoints or requestId.
    call("startTrip", mapOf("from" to from))
    for (muted in listOf(true, false)) {
      // setKnsdkMuted is a plain function rather than an async one, so it is called directly with
      // its argument list and there is no promise to wait for.
      definition.functions.getValue("setKnsdkMuted")(listOf(muted))
      println("setKnsdkMuted($muted) returned")
    }
    // stopTrip gets a single null argument.
    call("stopTrip", null)
    // The !! fails at once if the module's definition has no view.
    val view = definition.view!!.create(activity, appContext)
    activity.addContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600))
    // The wait ends once the view is attached to the window; only then is its first child read,
    // and the cast assumes that child is a TextView.
    settle { view.isAttachedToWindow }
    println("view ${view.javaClass.simpleName} shows \"${(view.getChildAt(0) as TextView).text}\"")
  }

  private fun call(name: String, vararg args: Any?) {
    var answered = false
    definition.asyncFunctions.getValue(name)(args.toList(), object : Promise {
      override fun resolve(value: Any?) {
        answered = true
        // A Unit result prints as null, so a function that returns nothing shows as "resolved
        // null".
        println("$name resolved ${value.takeUnless { it == Unit }}")
      }

      override fun reject(code: String, message: String?, cause: Throwable?) {
        answered = true
        println("$name rejected $code: $message")
      }
    })
    // Resolve and reject both set answered, so the next call starts only after this one has
    // answered either way.
    settle { answered }
  }
}
