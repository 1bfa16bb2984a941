package vn.talrilio.app

import android.content.ContextWrapper
import org.robolectric.RuntimeEnvironment
import vn.talrilio.app.data.AccountRepo
import vn.talrilio.stubs.StubServer

/** One replacement server per test JVM, on the port of the app's URL (54321 unless built with -Dsentinel.supabaseUrl). */
object TestServer {
    val server by lazy { StubServer("local-anon-key").also { it.start(java.net.URI(BuildConfig.SUPABASE_URL).port) } }
}

/** Another phone in this test process: an AccountRepo whose prefs files carry [tag], starting empty. */
fun otherPhone(tag: String) = AccountRepo(object : ContextWrapper(RuntimeEnvironment.getApplication()) {
    override fun getSharedPreferences(name: String, mode: Int) = super.getSharedPreferences("$tag-$name", mode)
    override fun getApplicationContext() = this
}).also { it.session.p.edit().clear().commit() }
