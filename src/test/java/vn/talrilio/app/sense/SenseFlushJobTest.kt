/*
 * Checks Sense's offline path. With the server marked down, a scam-like notification seen by
 * SenseListenerService is written to sense_queue.json, and a retry job is scheduled with
 * JobScheduler. The hub is then reset as if the process had restarted and the server comes back.
 * Running SenseFlushJob by hand must empty the file and leave exactly one redacted event on the
 * server. The @Before resets SenseHub and the @After brings the server back up, so a failing test
 * cannot leave later tests facing a down server.
 */
package vn.talrilio.app.sense

import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.os.Bundle
import android.os.PersistableBundle
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import vn.talrilio.app.TestServer
import vn.talrilio.app.sense.SenseTesting.family
import vn.talrilio.app.sense.SenseTesting.posted
import vn.talrilio.app.sense.SenseTesting.serverEvents
import vn.talrilio.app.sense.SenseTesting.waitUntil
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SenseFlushJobTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = TestServer.server

    @Before fun fresh() = SenseTesting.resetSenseHub()

    @After fun up() = server.setDown(false)

    @Test fun queuedEventSurvivesRestartAndTheFlushJobSendsItOnceTheServerIsUp(): Unit = runBlocking {
        val (repo, ready) = family(app)
        val service = Robolectric.buildService(SenseListenerService::class.java).create().get()
        service.onListenerConnected()
        server.setDown(true)
        service.onNotificationPosted(posted(app, "com.zing.zalo", "Ngân hàng",
            "Chuyển ngay vào STK 0123456789, mã OTP 482913, cài ứng dụng lạ này"))
        val queued = File(app.filesDir, "sense_queue.json")
        // The queue file is read only after job 4201 is pending.
        waitUntil("the retry job") { app.getSystemService(JobScheduler::class.java)!!.getPendingJob(4201) != null }
        assertEquals(1, org.json.JSONArray(queued.readText()).length())

        SenseTesting.resetSenseHub() // the process restarts
        server.setDown(false)
        val job = Robolectric.buildService(SenseFlushJob::class.java).create().get()
        // Builds JobParameters for id 4201 through its constructor, in the shape the system passes
        // them; onStartJob returning true means the work goes on in the background, hence the wait
        // for jobFinished below.
        assertEquals(true, job.onStartJob(JobParameters(null, null, 4201, PersistableBundle(), Bundle(), null, 0,
            false, false, false, null, null, null)))
        waitUntil("the job to finish") { shadowOf(job).isJobFinished }
        // A successful flush must not ask JobScheduler for a retry.
        assertFalse(shadowOf(job).isRescheduleNeeded)
        assertEquals("[]", queued.readText())
        val event = serverEvents(repo, ready.circleId).single()
        assertEquals("message" to "zalo", event.getString("kind") to event.getString("channel"))
        assertTrue("••••" in event.getString("redacted_excerpt"))
    }
}
