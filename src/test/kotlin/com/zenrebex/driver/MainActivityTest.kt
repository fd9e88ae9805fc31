/*
 * Checks MainActivity's setup and its back-press handling under Robolectric. SDK_INT is read when
 * the instance is built and written back after each test. The back-press test overwrites that
 * static field to run the activity as an older Android.
 */
package com.zenrebex.driver

import android.os.Build
import expo.modules.ReactActivityDelegateWrapper
import expo.modules.splashscreen.SplashScreenManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  private val sdk = Build.VERSION.SDK_INT

  @After
  fun restoreSdk() = ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)

  @Test
  fun opensWithSplashAndReactDelegate() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // Setting up the activity registers it with the splash screen manager.
    assertSame(activity, SplashScreenManager.registeredActivity)
    val delegate = activity.reactActivityDelegate as ReactActivityDelegateWrapper
    assertEquals("main", delegate.mainComponentName)
    // The delegate has the main component "main" and runs without the new architecture.
    assertFalse(delegate.isNewArchitectureEnabled)
  }

  @Test
  @Suppress("DEPRECATION")
  fun backPressMovesTaskBackOnOldAndroidAndFinishesOnNew() {
    // With SDK_INT at R, a back press moves the task to the back instead of finishing the
    // activity.
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R)
    val old = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    old.onBackPressed()
    assertTrue(shadowOf(old).isTaskMovedToBack)
    assertFalse(old.isFinishing)

    // The real SDK_INT is restored before the second activity is built, so it takes the newer
    // path, where a back press finishes.
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
    val new = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    new.onBackPressed()
    assertFalse(shadowOf(new).isTaskMovedToBack)
    assertTrue(new.isFinishing)
  }
}
