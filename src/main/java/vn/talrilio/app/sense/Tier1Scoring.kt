/*
 * On-device text classifier: score gives the logistic of the model's bias plus the weighted sum
 * of hashed text features.
 */
package vn.talrilio.app.sense

import java.text.Normalizer
import java.util.Locale
import kotlin.math.exp
import kotlin.math.sqrt
import kotlin.text.Charsets

/** Maps a text to a scam probability in (0, 1). */
typealias TextScorer = (String) -> Double

fun Tier1Model.score(str: String): Double {
    val tier1Model = this
    var bias = tier1Model.bias
    // Text is composed to NFC and lower-cased with Locale.ROOT so the result does not
    // depend on device locale; NON_WORD matches become spaces and runs of spaces
    // collapse to one; input that ends up empty yields no features, so the score is
    // just the sigmoid of tier1Model.bias.
    Normalizer.normalize(str, Normalizer.Form.NFC).lowercase(Locale.ROOT).replace(Tier1Model.NON_WORD, " ").trim().toString().replace(Regex(" +"), " ").let {
        if (it.isEmpty()) {
            emptyList<String>()
        } else {
            // A second, accent-free form is built by decomposing, removing MARKS
            // matches and mapping đ to d, since NFD does not decompose đ; it is
            // recomposed to NFC afterwards.
            var normalize = Normalizer.normalize(it, Normalizer.Form.NFD).replace(Tier1Model.MARKS, "").replace("đ", "d")
            normalize = Normalizer.normalize(normalize, Normalizer.Form.NFC)
            // The LinkedHashSet keeps first-seen order and drops duplicate features,
            // so a word repeated in the text counts once. Example: "xin chao" gives
            // w:xin, w:chao, b:xin chao, a:xin, a:chao and seven c: grams of " xin
            // chao ", twelve features in all.
            val arrayList = LinkedHashSet<String>()
            // Words and bigrams come from the accented text, while a: features and
            // character grams come from the accent-free form.
            val split = it.split(" ").toTypedArray()
            var i = 0
            while (i < split.size) {
                arrayList.add("w:${split[i]}")
                if (i + 1 < split.size) {
                    arrayList.add("b:${split[i]} ${split[i + 1]}")
                }
                i++
            }
            for (str2 in normalize.split(" ").toTypedArray()) {
                arrayList.add("a:$str2")
            }
            // Character 4-grams over the accent-free text padded with spaces
            val iCodePoints = " $normalize ".codePoints().toArray()
            var i2 = 0
            // Code points are used rather than chars so a surrogate pair is never
            // split; size is the last start index, and a padded string shorter than
            // four code points, such as " a ", produces no grams.
            val size = iCodePoints.size - 4
            if (size >= 0) {
                while (true) {
                    arrayList.add("c:${String(iCodePoints, i2, 4)}")
                    if (i2 == size) {
                        break
                    }
                    i2++
                }
            }
            arrayList.toList()
        }
    }.let {
        if (it.isEmpty()) {
            emptyMap<Int, Double>()
        } else {
            // Every feature gets the same weight 1/sqrt(n), so the vector has unit
            // length when no two features share a bucket; with twelve features each
            // adds about 0.289.
            val sqrt = 1.0 / sqrt(it.size.toDouble())
            val hashMap = HashMap<Int, Double>()
            for (str3 in it) {
                val bytes = str3.toByteArray(Charsets.UTF_8)
                // 32-bit FNV-1a hash, folded into 32768 buckets
                var j: Long = 2166136261L
                for (b in bytes) {
                    j = (j xor (b.toLong() and 255L)) * 16777619 and 0xffffffffL
                }
                // The mask keeps j within 32 bits, and the product of such a value
                // with the prime still fits in a Long before masking; the bucket is
                // therefore 0..32767, so weights needs at least 32768 entries, and
                // colliding features add their weights in one bucket.
                val i3 = (j % 32768).toInt()
                hashMap[i3] = (hashMap[i3] ?: 0.0) + sqrt
            }
            hashMap
        }
    }.entries.forEach { entry ->
        val intValue = entry.key
        val doubleValue = entry.value
        // The sum is bias plus scale times the dot product of the sparse feature
        // vector with weights.
        bias += tier1Model.weights[intValue] * tier1Model.scale * doubleValue
    }
    // The logistic function maps the sum into (0, 1); a sum of 0 gives 0.5.
    return (1.0 / (1.0 + exp(-bias)))
}
