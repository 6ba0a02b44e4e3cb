/*
 * Exception that carries an integer protocol code next to its message, and can be subclassed.
 */
package com.belrevia.bto.lib.protocol

open class ProtocolException(val code: Int, message: String) : Exception(message)
