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

fun Tier1Model.score(text: String): Double {
    var sum = bias
    // Text is composed to NFC and lower-cased with Locale.ROOT so the result does not
    // depend on device locale; NON_WORD matches become spaces and runs of spaces
    // collapse to one; input that ends up empty yields no features, so the score is
    // just the sigmoid of bias.
    Normalizer.normalize(text, Normalizer.Form.NFC).lowercase(Locale.ROOT).replace(Tier1Model.NON_WORD, " ").trim().replace(Regex(" +"), " ").let {
        if (it.isEmpty()) {
            emptyList<String>()
        } else {
            // A second, accent-free form is built by decomposing, removing MARKS
            // matches and mapping đ to d, since NFD does not decompose đ; it is
            // recomposed to NFC afterwards.
            var plain = Normalizer.normalize(it, Normalizer.Form.NFD).replace(Tier1Model.MARKS, "").replace("đ", "d")
            plain = Normalizer.normalize(plain, Normalizer.Form.NFC)
            // The LinkedHashSet keeps first-seen order and drops duplicate features,
            // so a word repeated in the text counts once. Example: "xin chao" gives
            // w:xin, w:chao, b:xin chao, a:xin, a:chao and seven c: grams of " xin
            // chao ", twelve features in all.
            val features = LinkedHashSet<String>()
            // Words and bigrams come from the accented text, while a: features and
            // character grams come from the accent-free form.
            val words = it.split(" ")
            var i = 0
            while (i < words.size) {
                features.add("w:${words[i]}")
                if (i + 1 < words.size) {
                    features.add("b:${words[i]} ${words[i + 1]}")
                }
                i++
            }
            for (word in plain.split(" ")) {
                features.add("a:$word")
            }
            // Character 4-grams over the accent-free text padded with spaces
            val codePoints = " $plain ".codePoints().toArray()
            var start = 0
            // Code points are used rather than chars so a surrogate pair is never
            // split; size is the last start index, and a padded string shorter than
            // four code points, such as " a ", produces no grams.
            val lastStart = codePoints.size - 4
            if (lastStart >= 0) {
                while (true) {
                    features.add("c:${String(codePoints, start, 4)}")
                    if (start == lastStart) {
                        break
                    }
                    start++
                }
            }
            features.toList()
        }
    }.let {
        if (it.isEmpty()) {
            emptyMap<Int, Double>()
        } else {
            // Every feature gets the same weight 1/sqrt(n), so the vector has unit
            // length when no two features share a bucket; with twelve features each
            // adds about 0.289.
            val weight = 1.0 / sqrt(it.size.toDouble())
            val buckets = HashMap<Int, Double>()
            for (feature in it) {
                val bytes = feature.toByteArray(Charsets.UTF_8)
                // 32-bit FNV-1a hash, folded into 32768 buckets
                var hash: Long = 2166136261L
                for (b in bytes) {
                    hash = (hash xor (b.toLong() and 255L)) * 16777619 and 0xffffffffL
                }
                // The mask keeps hash within 32 bits, and the product of such a value
                // with the prime still fits in a Long before masking; the bucket is
                // therefore 0..32767, so weights needs at least 32768 entries, and
                // colliding features add their weights in one bucket.
                val bucket = (hash % 32768).toInt()
                buckets[bucket] = (buckets[bucket] ?: 0.0) + weight
            }
            buckets
        }
    }.entries.forEach { entry ->
        val bucket = entry.key
        val value = entry.value
        // The sum is bias plus scale times the dot product of the sparse feature
        // vector with weights.
        sum += weights[bucket] * scale * value
    }
    // The logistic function maps the sum into (0, 1); a sum of 0 gives 0.5.
    return (1.0 / (1.0 + exp(-sum)))
}
