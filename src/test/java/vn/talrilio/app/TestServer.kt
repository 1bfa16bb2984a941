package vn.talrilio.app

import vn.talrilio.stubs.StubServer

/** One replacement server per test JVM, on the port of the app's URL (54321 unless built with -Dsentinel.supabaseUrl). */
object TestServer {
    val server by lazy { StubServer("local-anon-key").also { it.start(java.net.URI(BuildConfig.SUPABASE_URL).port) } }
}
