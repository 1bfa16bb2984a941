/*
 * Feeds the text-to-speech engine's init result into Compose state, so composables reading it
 * recompose.
 */
package vn.talrilio.app.ui

import android.speech.tts.TextToSpeech
import androidx.compose.runtime.MutableState

// Records whether the text-to-speech engine initialised successfully.
internal class TtsInitListener(private val state: MutableState<Boolean>) : TextToSpeech.OnInitListener {
    override fun onInit(status: Int) {
        // Any status other than SUCCESS stores false.
        state.value = status == TextToSpeech.SUCCESS
    }
}
