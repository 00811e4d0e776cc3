/*
 * Pairs the two device kinds, phone and tablet, with the raw integer codes 1 and 2.
 */
package de.fenrevia.funke_newsapp.util

enum class DeviceType(val raw: Int) {
    Phone(1),
    Tablet(2)
}
