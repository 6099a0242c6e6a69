/*
 * Reads a text aloud, one sentence at a time, with the platform TextToSpeech engine. Construction
 * creates the engine. Its init callback detects the language of the text with ML Kit, picks a
 * matching voice, and starts run if clearText produced any sentences. Each finished utterance
 * makes the listener call run for the next queued sentence until the queue is empty, and then
 * completion fires. completion also fires if the engine fails to start.
 */
package com.elvavia.pdfreader.core.provider.xml

import android.content.Context
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.speech.tts.Voice
import android.util.Log
import com.google.mlkit.nl.languageid.LanguageIdentification
import com.elvavia.logger.Logger
import java.util.Locale
import java.util.UUID

class Text2Speech(val context: Context, val text: String, var completion: (() -> Unit)? = null) {
    /**
     * A queue consumed from the front by run. selectVoice fills it only after the engine has
     * started.
     */
    var sentences: MutableList<String> = mutableListOf()
    var speech: TextToSpeech? = null

    val uteranceListener = object : UtteranceProgressListener() {
        override fun onStart(utteranceId: String?) {
        }
        override fun onDone(utteranceId: String?) {
            if (sentences.isNotEmpty()) {
                this@Text2Speech.run()
            } else {
                completion?.invoke()
            }
        }
        override fun onError(utteranceId: String?) = Logger.log(Log.ERROR, "TTS on error: $utteranceId")
    }
    val initListerner = TextToSpeech.OnInitListener { status: Int -> onInit(this, status) }

    companion object {
        private fun onLanguageDetected(
            current: String,
            closure: (String) -> Unit,
            s: String
        ): String {
            // und is the ML Kit code for an undetermined language. The early return keeps the
            // closure to a single call, with the fallback code.
            val language = if (s == "und") {
                Logger.log(Log.WARN, "TTS undefined language code")
                closure(current)
                return current
            } else {
                s
            }

            closure(language)

            return language
        }

        private fun onLanguageError(
            closure: (String) -> Unit,
            current: String,
            exception: Exception
        ): String {
            Logger.log(Log.ERROR, "TTS detect language error :${exception.message}")
            // On failure, speech still goes ahead with the fallback language code.
            closure(current)
            return current
        }

        private fun onInit(owner: Text2Speech, status: Int) {
            // status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.
            if (status != TextToSpeech.SUCCESS) {
                Logger.log(Log.ERROR, "Text to speech init failed")
                owner.completion?.invoke()
                return
            }

            owner.selectVoice {
                // With no sentences, neither run nor completion is called.
                if (owner.sentences.isNotEmpty()) {
                    owner.run()
                }
            }
        }
    }

    init {
        speech = TextToSpeech(context, this.initListerner, "com.google.android.tts") // Internally defined above
        speech?.setOnUtteranceProgressListener(uteranceListener)
        // 0.9 is slightly slower than the engine's normal rate of 1.0.
        speech?.setSpeechRate(0.9f)
    }

    fun detectedLanguage(string: String, closure: (String) -> Unit) {
        val languageIdentifier = LanguageIdentification.getClient()
        // Fallback is the default locale's language code, the form of a voice's locale.language.
        var detectedLanguage: String = Locale.getDefault().language

        // The closure runs asynchronously after identification finishes, and the client is closed
        // once either outcome completes.
        languageIdentifier.identifyLanguage(string)
            .addOnSuccessListener { s: String ->
                detectedLanguage = onLanguageDetected(
                    detectedLanguage,
                    closure,
                    s
                )
            }
            .addOnFailureListener { e: Exception ->
                detectedLanguage = onLanguageError(
                    closure,
                    detectedLanguage,
                    e
                )
            }
            .addOnCompleteListener { languageIdentifier.close() }
    }

    fun run() {
        // removeAt(0) throws on an empty list, so callers check sentences first. The period and
        // space removed by clearText are added back to the spoken sentence.
        val sentence: String = sentences.removeAt(0)

        val utId = UUID.randomUUID().toString()
        speech?.speak(text, TextToSpeech.QUEUE_FLUSH, null, utId)
        speech?.speak(sentence + ". ", TextToSpeech.QUEUE_FLUSH, null, utId)
    }

    fun stop() {
        speech?.stop()
        // Detaching the listener before shutdown stops onDone from starting another sentence.
        speech?.setOnUtteranceProgressListener(null)
        speech?.shutdown()
    }

    private fun selectVoice(onSelected: () -> Unit) {
        sentences = clearText(text)
        detectedLanguage(text) { locale ->
            val engVoices: Set<Voice> = speech?.voices ?: setOf()

            // Voices match on language code alone, so fr matches both fr-FR and fr-CA voices, and
            // only names containing -local qualify. With no match, the engine keeps its current
            // voice.
            val closestVoices: List<Voice> = engVoices.filter {
                locale == it.locale.language && it.name.contains("-local")
            }
            Log.d("Test tts", "test tts: $engVoices")
            if (closestVoices.isNotEmpty()) {
                Log.d("Test tts", "Test tts : $locale | ${closestVoices.first()}")
                speech?.voice = closestVoices.first()
            }
            onSelected()
        }
    }
}

/**
 * Splits on the two-character sequence backslash-n and on a period followed by a space, then drops
 * empty pieces: "A. . B" gives [A, B]. A final period with no space after it stays on the last
 * piece.
 */
fun clearText(string: String): MutableList<String> {
    var newString = string
    newString = newString.replace("\\n", "__")
    val array = newString.split("(__)|(\\. )".toRegex()).filter { it.isNotEmpty() }
    return array.toMutableList()
}
