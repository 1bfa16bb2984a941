/*
 * Job 4203, scheduled by PushService after an FCM token change: registers the new token for the
 * current family again, asking for a retry when that fails; onStartJob keeps the job open until
 * then, and onStopJob cancels the shared scope.
 */
package vn.talrilio.app.sync

import android.app.job.JobParameters
import android.app.job.JobService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import vn.talrilio.app.data.AccountRepo
import vn.talrilio.app.data.Gate

class FamilyWatchJob : JobService() {
    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the whole scope.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onStartJob(params: JobParameters): Boolean {
        scope.launch {
            val repo = AccountRepo(applicationContext)
            val ok = runCatching {
                (repo.resolve() as? Gate.Ready)?.let { repo.registerPush(applicationContext, it) }
            }.isSuccess
            jobFinished(params, !ok)
        }
        return true // jobFinished được gọi khi coroutine xong
    }

    override fun onStopJob(params: JobParameters): Boolean {
        scope.cancel()
        return true // hệ thống dừng giữa chừng → tự lập lịch lại
    }

    companion object
}
