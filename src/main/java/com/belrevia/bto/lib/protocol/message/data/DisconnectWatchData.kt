/*
 * Declares no properties; any data rides in the inherited payload.
 */
package com.belrevia.bto.lib.protocol.message.data

class DisconnectWatchData : MessageData()
