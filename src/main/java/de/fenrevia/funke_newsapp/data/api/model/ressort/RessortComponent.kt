package de.fenrevia.funke_newsapp.data.api.model.ressort

/**
 * One component of a ressort page. type says how FunkeUtils turns it into cards; which of the
 * teaser lists and boxes are filled depends on the type.
 */
data class RessortComponent(
    val id: String,
    val type: String?,
    val title: String?,
    val label: String?,
    val variant: String?,
    val fullPath: String?,
    val teaserType: String?,
    val topicHeader: TopicHeader?,
    val teasers: List<RessortComponentTeaser>?,
    val bigTeaser: List<RessortComponentTeaser>?,
    val opulenceTeaser: List<RessortComponentTeaser>?,
    val left: VariableListBoxTeaser?,
    val center: VariableListBoxTeaser?,
    val right: VariableListBoxTeaser?
) {
    /**
     * The heading of a component and the path of the page it links to.
     */
    data class TopicHeader(
        val label: String?,
        val fullPath: String?
    )
}
