// Stand-in for the glasses SDK's RegistrationListener (toozifier), which no registry serves: the
// outcome of Toozifier.register and Toozifier.deregister.
package tooz.bto.toozifier.registration

import tooz.bto.toozifier.error.ErrorCause

interface RegistrationListener {
    fun onRegisterSuccess()

    fun onRegisterFailure(errorCause: ErrorCause)

    fun onDeregisterSuccess()

    fun onDeregisterFailure(errorCause: ErrorCause)
}
