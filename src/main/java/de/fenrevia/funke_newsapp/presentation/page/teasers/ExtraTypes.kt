package de.fenrevia.funke_newsapp.presentation.page.teasers

/**
 * An enumeration of yes/no flag values.
 */
enum class ExtraTypes {
    /**
     * Two-valued flag, kept as an enum rather than a Boolean.
     */
    YES, NO
}
