// Stand-in for the glasses SDK's ToozifierListener (toozifier), which no registry serves: the
// type of the entities the Toozifier keeps for its callbacks; nothing in the app needs a callback.
package tooz.bto.toozifier

interface ToozifierListener
