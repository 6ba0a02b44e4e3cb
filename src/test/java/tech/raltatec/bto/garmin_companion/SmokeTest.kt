package tech.raltatec.bto.garmin_companion

import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.junit.Assert.assertNotNull

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @After fun tearDown() { stopKoin() }

    @Test fun launches() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNotNull(activity.findViewById(R.id.view_pager))
    }
}
