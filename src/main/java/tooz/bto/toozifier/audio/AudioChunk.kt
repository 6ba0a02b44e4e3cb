/*
 * Carries one chunk of audio bytes with its id, position and optional format.
 */
package tooz.bto.toozifier.audio

class AudioChunk(
    val chunkId: Long,
    val position: ChunkPosition,
    val data: ByteArray,
    val audioFormat: AudioFormat? = null
)
