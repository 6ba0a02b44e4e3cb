/*
 * No properties of its own; data can only travel as payload.
 */
package com.belrevia.bto.lib.protocol.message.data

class FrameDrawnData : MessageData()
