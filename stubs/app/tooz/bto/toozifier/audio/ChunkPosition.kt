// Stand-in for the glasses SDK's ChunkPosition (toozifier), which no registry serves: where an
// AudioChunk sits in its stream.
package tooz.bto.toozifier.audio

enum class ChunkPosition {
    FIRST,
    MIDDLE,
    LAST
}
