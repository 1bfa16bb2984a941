/*
 * Runs a background job whose only work is an IO coroutine that reports completion without asking
 * for a reschedule; onStartJob keeps the job open until then, and onStopJob cancels the shared
 * scope.
 */
package vn.talrilio.app.sync

import android.app.job.JobParameters
import android.app.job.JobService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class FamilyWatchJob : JobService() {
    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the whole scope.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onStartJob(params: JobParameters): Boolean {
        scope.launch { jobFinished(params, false) }
        return true // jobFinished được gọi khi coroutine xong
    }

    override fun onStopJob(params: JobParameters): Boolean {
        scope.cancel()
        return true // hệ thống dừng giữa chừng → tự lập lịch lại
    }

    companion object
}
