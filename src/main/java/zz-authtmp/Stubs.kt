// TEMPORARY stand-ins so the auth helper can run its tests before ui/family compiles. DELETE.
package vn.talrilio.app.ui

import vn.talrilio.app.data.Member

class AppCtx { val me = ""; fun pop() {}; fun onCall(m: Member) {}; fun onMatHieu(m: Member) {}; fun onRotateCode() {} }
object AppKt { @JvmStatic fun phoneKey(s: String) = s }
