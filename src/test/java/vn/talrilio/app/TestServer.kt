package vn.talrilio.app

import android.app.Activity
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.test.SemanticsNodeInteraction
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

/** Whether the middle of this node, as [activity] draws it, shows light ink on a dark ground: many dark pixels, and light ones. */
fun SemanticsNodeInteraction.lightOnDark(activity: Activity): Boolean {
    val view = activity.window.decorView
    val screen = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
    val b = fetchSemanticsNode().boundsInWindow
    val (x0, y0, w, h) = listOf(b.left, b.top, b.width, b.height).map { it.toInt() }
    val lum = (w / 5 until w * 4 / 5).flatMap { x -> (h / 5 until h * 4 / 5).map { y -> Color(screen.getPixel(x0 + x, y0 + y)).luminance() } }
    return lum.count { it < 0.1f } > lum.size / 5 && lum.count { it > 0.6f } > lum.size / 20
}
