// Stand-in for the glasses SDK's AudioFormat (toozifier), which no registry serves: the encoding
// of an AudioChunk's data.
package tooz.bto.toozifier.audio

enum class AudioFormat {
    PCM_16BIT
}
