/*
 * Shared values: the default fade length in milliseconds, plus two alpha levels.
 */
package tech.raltatec.bto.garmin_companion.common

const val defaultFadeDuration = 1000L
const val disabledAlpha = 0.15f

const val enabledAlpha = 1f
