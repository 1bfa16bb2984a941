/*
 * File-backed queue of event-ingest payloads. Each item keeps its payload with queued_at and
 * attempts; flush posts all payloads as one batch, empties the queue on success, and on failure
 * bumps attempts and drops items StaleEventPredicate expires. The file is rewritten after every
 * change, so items survive a process restart.
 */
package vn.talrilio.app.sense

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject
import vn.talrilio.app.sync.AppVisibility
import java.io.File

class EventQueue(
    private val file: File,
    private val clock: () -> Long = WallClock,
    private val post: suspend (List<JSONObject>) -> Unit,
) {
    private val lock = Mutex()
    private var items: MutableList<JSONObject>? = null

    private fun load(): MutableList<JSONObject> = items ?: runCatching {
        val arr = JSONArray(file.readText())
        MutableList(arr.length()) { arr.getJSONObject(it) }
    }.getOrElse { mutableListOf() }.also { items = it }

    private fun save(list: List<JSONObject>) = file.writeText(JSONArray(list).toString())

    suspend fun enqueue(circleId: String, memberId: String, event: SenseEvent) = lock.withLock {
        val list = load()
        list += JSONObject().put("payload", AppVisibility.ingestPayload(circleId, memberId, event))
            .put("queued_at", clock()).put("attempts", 0)
        save(list)
    }

    /** Gửi mọi mục đang chờ; trả về số mục còn lại. */
    suspend fun flush(): Int = lock.withLock {
        val list = load()
        if (list.isEmpty()) return@withLock 0
        try {
            post(list.map { it.getJSONObject("payload") })
            list.clear()
        } catch (e: Exception) {
            list.forEach { it.put("attempts", it.optInt("attempts") + 1) }
            list.removeAll(StaleEventPredicate(clock()))
        }
        save(list)
        list.size
    }
}
