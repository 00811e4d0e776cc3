package de.fenrevia.funke_newsapp.presentation.page.maintenance

import com.google.gson.annotations.SerializedName

/**
 * Remote command: a maintenance window, from start to end (epoch milliseconds), during which the
 * app shows a maintenance notice with the given title and message instead of its content.
 */
data class PlannedMaintenanceConfig(
    @SerializedName("start")
    val start: Long,
    @SerializedName("end")
    val end: Long,
    @SerializedName("title")
    val title: String?,
    @SerializedName("message")
    val message: String?
) : IRemoteCommand {

    /**
     * The range is half-open. With start 1000 and end 2000, 1999 is current and 2000 is not. If
     * end <= start, the window is never current.
     */
    fun isCurrent(now: Long = System.currentTimeMillis()): Boolean = now in start until end
}
