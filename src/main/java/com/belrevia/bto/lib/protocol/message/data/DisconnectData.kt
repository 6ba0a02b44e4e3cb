/*
 * Body with no properties; only MessageData's payload can carry data.
 */
package com.belrevia.bto.lib.protocol.message.data

class DisconnectData : MessageData()
