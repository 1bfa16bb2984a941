package vn.talrilio.app.sense

import android.app.job.JobParameters
import android.app.job.JobService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/** Job 4201 (SenseHub.scheduleRetry): gửi lại hàng đợi sự kiện khi có mạng; còn sót → lùi lịch. */
class SenseFlushJob : JobService() {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onStartJob(params: JobParameters): Boolean {
        SenseHub.init(this)
        scope.launch { jobFinished(params, hasQueued(SenseHub.queue.flush())) }
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean {
        scope.cancel()
        return true
    }
}
