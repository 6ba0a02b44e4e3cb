// Stand-in for the glasses SDK's ToozerState (toozifier), which no registry serves: the state of
// the headwear that Toozifier.getState returns.
package tooz.bto.toozifier

enum class ToozerState {
    CONNECTED,
    DISCONNECTED
}
