// Stand-in for the glasses SDK's ToozifierFactory (toozifier), which no registry serves: it hands
// out the one shared stand-in for the glasses' OS service on the phone.
package tooz.bto.toozifier

object ToozifierFactory {
    private val instance = ToozServiceStandIn()

    /**
     * @return the one shared [Toozifier], a [ToozServiceStandIn]
     */
    @JvmStatic
    fun getInstance(): Toozifier = instance
}
