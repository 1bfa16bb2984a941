package vn.talrilio.app

import vn.talrilio.stubs.StubServer

/** One replacement server per test JVM, on the app's default URL. */
object TestServer {
    val server by lazy { StubServer("local-anon-key").also { it.start(54321) } }
}
