/*
 * Hosts the app under Robolectric. main runs this class through JUnitCore, prints any failure
 * traces and exits with 0 only on success. start grants location and sets up MainActivity, then
 * hands it to Example with a wait function. That function idles the main looper every 20 ms until
 * the given condition holds or 60 seconds pass.
 */
package com.zenrebex.driver

import android.Manifest
import android.os.Looper
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.system.exitProcess

/**
 * The start (README): Robolectric is the app's host here. [main] launches MainActivity under it,
 * then runs the example that does the JavaScript side's part. Not a test: surefire runs only
 * classes named *Test.
 */
@RunWith(RobolectricTestRunner::class)
class AppHost {
  @Test
  fun start() {
    // The device's user has allowed location, so initialization goes on to certification.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // Printing the main component name shows that the activity's React delegate was built.
    println("MainActivity started: ${activity.reactActivityDelegate.mainComponentName}")
    Example(activity) { done ->
      val until = System.currentTimeMillis() + 60_000
      // Under Robolectric, main-thread work that the app posts runs only when the looper is idled
      // here, so nothing moves on unless this loop runs.
      while (!done() && System.currentTimeMillis() < until) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
      }
    }.run()
  }

  companion object {
    @JvmStatic
    fun main(args: Array<String>) {
      val result = JUnitCore.runClasses(AppHost::class.java)
      // Only the traces are printed; the exit code gives the overall result.
      result.failures.forEach { println(it.trace) }
      exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
  }
}
