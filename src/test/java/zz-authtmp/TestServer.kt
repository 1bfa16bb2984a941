// TEMPORARY (auth helper's private port). DELETE.
package vn.talrilio.app

import vn.talrilio.stubs.StubServer

object TestServer {
    val server by lazy { StubServer("local-anon-key").also { it.start(54399) } }
}
