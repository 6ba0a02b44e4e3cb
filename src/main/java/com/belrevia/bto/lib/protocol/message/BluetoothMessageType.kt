/*
 * Defines the one-byte type codes of the Bluetooth protocol and maps a received byte back to its
 * type. fromCode looks the byte up in a table built once from every entry. toString gives the
 * protocol name, which can differ from the constant name, for example CONFIG_REQ prints as
 * "CONFIG-REQ".
 */
package com.belrevia.bto.lib.protocol.message

enum class BluetoothMessageType (val code: Byte, val typeName: String, val isValid: Boolean = true) {
    ACK(-0x80, "ACK"),
    NAK(0x15, "NAK"),
    CONNECT(0x01, "CONNECT"),
    /**
     * Most reply types carry the request code with the high bit set. For example, CONNECTED is
     * -0x7F, which is 0x81, that is 0x80 | CONNECT's 0x01. ACK is 0x80 on its own.
     */
    CONNECTED(-0x7F, "CONNECTED"),
    DISCONNECT(0x02, "DISCONNECT"),
    DISCONNECTED(-0x7E, "DISCONNECTED"),
    CONFIG_REQ(0x03, "CONFIG-REQ"),
    CONFIGURATION(-0x7D, "CONFIGURATION"),
    CONFIGURE(0x04, "CONFIGURE"),
    FRAME(0x05, "FRAME"),
    FRAME_DRAWN(-0x7B, "FRAME-DRAWN"),
    BUTTON(0x06, "BUTTON"),
    SENSOR(0x07, "SENSOR"),
    STATUS_REQ(0x08, "STATUS-REQ"),
    STATUS(-0x78, "STATUS"),
    ALERT(0x09, "ALERT"),
    AUDIO(0x0A, "AUDIO"),
    AUDIO_START(0x0B, "AUDIO-START"),
    AUDIO_STOP(0x0C, "AUDIO-STOP"),
    HOME_SCREEN(0x0D, "HOME-SCREEN"),
    ERROR(0x0E, "ERROR"),
    TEST(0x0F, "TEST"),
    TEST_RESULTS(-0x71, "TEST-RESULTS"),

    /**
     * UNKNOWN is the only entry with isValid false. fromCode returns it for any byte that no entry
     * uses, as well as for 0xFF itself.
     */
    UNKNOWN(0xFF.toByte(), "UNKNOWN", false),

    SEARCH_WATCH(0x36, "SEARCH-WATCH"),
    DISCONNECT_WATCH(0x37, "DISCONNECT_WATCH"),
    WATCH_CONNECTED(0x38, "WATCH-CONNECTED"),
    WATCH_DISCONNECTED(0x39, "WATCH-DISCONNECTED"),
    WATCH_CONFIG(0x3A, "WATCH-CONFIG"),
    IS_WATCH_CONNECTED_REQ(0x3B, "IS_WATCH_CONNECTED_REQ"),
    IS_WATCH_CONNECTED(0x3C, "IS_WATCH_CONNECTED")
    ;

    override fun toString(): String {
        return typeName
    }

    companion object {
        private val codeMap: Map<Byte, BluetoothMessageType> = values().associateBy({ it.code }) { it }

        fun fromCode(code: Byte): BluetoothMessageType = if (code in codeMap) codeMap.getValue(code) else UNKNOWN
    }
}
