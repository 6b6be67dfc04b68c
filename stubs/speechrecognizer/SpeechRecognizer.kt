// Stand-in for the speech recogniser (a speech-to-text engine): hears the text of the setting speech.spokenText
package speechrecognizer

object SpeechRecognizer {
    /** The words said in a WAV recording (a RIFF file): the setting's text; none for anything else. */
    fun recognise(wav: ByteArray): String =
        if (String(wav.copyOf(4)) == "RIFF") System.getProperty("speech.spokenText").orEmpty() else ""
}
