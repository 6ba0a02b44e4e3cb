// Stand-in for the glasses SDK's ErrorCause (toozifier), which no registry serves: why a
// registration or deregistration failed.
package tooz.bto.toozifier.error

enum class ErrorCause {
    SERVICE_NOT_AVAILABLE,
    NOT_REGISTERED,
    UNKNOWN
}
