package com.ralvira

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(application = android.app.Application::class)
class SmokeTest {
  @Test fun resources() {
    assertEquals("Activity tracking", RuntimeEnvironment.getApplication().getString(R.string.notification_channel_tracking))
  }
}
