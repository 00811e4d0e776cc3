/*
 * Turns the ressort components returned by the API into Ressort rows of ArticleCard items for the
 * teaser list. getRessortsFromComponents drops component types that the Firebase config lists as
 * excluded, may prepend a web teaser row on the home ressort, keeps only components that pass
 * isComponentValid, and hands each one to getArticleCardsFromSingleComponent. That method switches
 * on the component type and builds headers, teasers and buttons in display order, calling
 * getSingleTeaser for each teaser and getOpulenceBox for opulence boxes. getSingleTeaser reads the
 * current local edition from ConfigurationManager on every call to build image and article URLs.
 */
package de.fenrevia.funke_newsapp.util

import de.fenrevia.funke_newsapp.App
import de.fenrevia.funke_newsapp.data.api.model.ressort.Author
import de.fenrevia.funke_newsapp.data.api.model.ressort.RessortComponent
import de.fenrevia.funke_newsapp.data.api.model.ressort.RessortComponentTeaser
import de.fenrevia.funke_newsapp.data.api.model.ressort.TeaserImage
import de.fenrevia.funke_newsapp.data.app.model.firebase.config.FirebaseConfig
import de.fenrevia.funke_newsapp.data.app.model.ressort.ArticleCard
import de.fenrevia.funke_newsapp.data.app.model.ressort.Ressort
import de.fenrevia.funke_newsapp.presentation.page.livedata.ConfigurationManager
import de.fenrevia.funke_newsapp.presentation.page.teasers.TeaserAdapter

class FunkeUtils {

    companion object {

        /**
         * These type strings are matched against RessortComponent.type in the when of
         * getArticleCardsFromSingleComponent; the opulence and opener constants are public, the
         * rest private to this companion.
         */
        private const val TEASER_TYPE_BOX_HEADLINE = "BOX_HEADLINE"
        private const val TEASER_TYPE_TOWER_BOX = "TOWER_BOX"
        const val TEASER_TYPE_OPULENZ_BOX = "OPULENZ_BOX"
        private const val TEASER_TYPE_NEWSTICKER_BOX = "NEWSTICKER_BOX"
        const val TEASER_TYPE_OPENER_BOX = "OPENER_BOX"
        private const val TEASER_TYPE_TOPIC_BOX = "TOPIC_BOX"
        private const val VARIABLE_LIST_BOX_COMBO = "VARIABLE_LIST_BOX_COMBO"
        private const val CAROUSEL_TEASER = "CAROUSEL_TEASER"

        /**
         * Returns one Ressort per valid component, in API order, preceded by the football web
         * teaser row when it applies. The paywall flag is passed unchanged to every Ressort. An
         * empty component list still yields the web teaser row on the home ressort when that
         * teaser is active.
         */
        fun getRessortsFromComponents(
            apiComponents: List<RessortComponent>,
            paywallGloballyDisabled: Boolean,
            ressortId: String
        ): List<Ressort> {
            val components = ArrayList<Ressort>()

            val firebaseConfig = App.firebaseDataHolder.config
            // Filtering runs before validation, so an excluded type is dropped even if it has
            // teasers, while any type not in the list is kept.
            val excludedComponents: List<String> = firebaseConfig.excludedComponents
            val filteredApiComponents = apiComponents.filter {
                !excludedComponents.contains(it.type)
            }

            // Called before the loop, so the web teaser row, when added, is always the first
            // element of the result.
            addWebTeaserFromConfig(ressortId, firebaseConfig, paywallGloballyDisabled, components)

            filteredApiComponents.forEach { apiComponent ->
                if (isComponentValid(apiComponent)) {
                    // Each Ressort takes the component id, the topic header label or an empty
                    // string, and the cards built for its type; a valid component of a type the
                    // when does not handle still gets a Ressort with no cards.
                    components.add(
                        Ressort(
                            apiComponent.id,
                            apiComponent.topicHeader?.label ?: "",
                            "",
                            "",
                            getArticleCardsFromSingleComponent(apiComponent),
                            paywallGloballyDisabled,
                            "",
                            ""
                        )
                    )
                }
            }
            return components
        }

        /**
         * Appends a Ressort with the fixed id specialCase holding a single web-teaser card built
         * from the share URL and image URL. This happens only when ressortId equals home exactly
         * and the config has an active football teaser; otherwise components stays unchanged.
         */
        private fun addWebTeaserFromConfig(
            ressortId: String,
            firebaseConfig: FirebaseConfig,
            paywallGloballyDisabled: Boolean,
            components: ArrayList<Ressort>
        ) {
            if (ressortId.equals("home")) {
                firebaseConfig.footballTeaser?.let {
                    if (it.active) {
                        val footballTeaser = ArticleCard(
                            TeaserAdapter.TYPE_WEB_TEASER,
                            it.shareUrl,
                            it.imageURL
                        )
                        val articleCardList: ArrayList<ArticleCard> = ArrayList<ArticleCard>()
                        articleCardList.add(footballTeaser)
                        components.add(
                            Ressort(
                                "specialCase",
                                "",
                                "",
                                "",
                                articleCardList,
                                paywallGloballyDisabled,
                                "",
                                ""
                            )
                        )
                    }
                }
            }
        }

        /**
         * A component counts as valid if it has any of teasers, bigTeaser, opulenceTeaser or
         * center, or is a BOX_HEADLINE. Left and right boxes alone do not make it valid, so a
         * combo that has only left or right content is skipped.
         */
        private fun isComponentValid(apiComponent: RessortComponent): Boolean {
            return (apiComponent.teasers != null || apiComponent.bigTeaser != null
                    || apiComponent.opulenceTeaser != null || (apiComponent.center != null)
                    || apiComponent.type == TEASER_TYPE_BOX_HEADLINE)
        }

        /**
         * Builds the ArticleCards of a single component depending on its type
         */
        private fun getArticleCardsFromSingleComponent(component: RessortComponent): List<ArticleCard> {
            // Cards are appended in the order they are displayed; a type matched by no branch
            // leaves the list empty.
            var articleCards = ArrayList<ArticleCard>()
            when (component.type) {
                // A box headline yields a single header card from the component title, variant and
                // topic path.
                TEASER_TYPE_BOX_HEADLINE -> {
                    articleCards.add(
                        ArticleCard(
                            component.title,
                            TeaserAdapter.TYPE_BOX_HEADLINE,
                            component.variant,
                            component.topicHeader?.fullPath
                        )
                    )
                }

                TEASER_TYPE_TOPIC_BOX -> {
                    articleCards.add(
                        ArticleCard(
                            component.topicHeader?.label,
                            TeaserAdapter.TYPE_BOX_HEADLINE,
                            "topic",
                            component.topicHeader?.fullPath
                        )
                    )
                    // The first teaser becomes a big teaser without a resort id, later ones become
                    // small teasers tagged with the component id.
                    component.teasers?.forEachIndexed { i, teaser ->
                        var teaserArticleCard = if (i == 0)
                            getSingleTeaser(teaser, preferredViewType = TeaserAdapter.TYPE_BIG_TEASER)
                        else
                            getSingleTeaser(
                                teaser,
                                component.id,
                                preferredViewType = TeaserAdapter.TYPE_SMALL_TEASER
                            )

                        // Only indices 0 to 5 are kept, though every teaser is still converted:
                        // with eight teasers the box holds the header, six teasers and the button,
                        // eight cards in all.
                        if (i < 6) {
                            articleCards.add(teaserArticleCard)
                        }
                    }
                    // The closing button card carries the topic path as its last field, the same
                    // one the header card uses.
                    articleCards.add(
                        ArticleCard(
                            "Component Button",
                            TeaserAdapter.TYPE_COMPONENT_BUTTON,
                            null,
                            component.topicHeader?.fullPath
                        )
                    )
                }

                TEASER_TYPE_OPENER_BOX -> {
                    // Only the first big teaser is shown; any further entries in bigTeaser are
                    // ignored, and an empty list adds nothing.
                    component.bigTeaser?.let { bigTeasers ->
                        if (bigTeasers.isNotEmpty()) {
                            articleCards.add(
                                getSingleTeaser(
                                    bigTeasers[0],
                                    preferredViewType = TeaserAdapter.TYPE_BIG_TEASER
                                )
                            )
                        }
                    }

                    // The list header sits between the big teaser and the list, and is added only
                    // when the label is non-empty.
                    component.label?.let { label ->
                        if (label.isNotEmpty()) {
                            articleCards.add(
                                ArticleCard(
                                    component.label,
                                    TeaserAdapter.TYPE_BOX_HEADLINE,
                                    "list",
                                    component.topicHeader?.fullPath
                                )
                            )
                        }
                    }
                    component.teasers?.let { teasers ->
                        if (teasers.isNotEmpty()) {
                            // The variant teaser selects portrait cards and any other variant
                            // selects text cards; each card also gets its position in the list and
                            // the component variant.
                            teasers.forEachIndexed { i, teaser ->
                                val viewType =
                                    if (component.variant == "teaser") TeaserAdapter.TYPE_PORTRAIT_TEASER else TeaserAdapter.TYPE_TEXT_TEASER
                                articleCards.add(
                                    getSingleTeaser(
                                        teaser,
                                        preferredViewType = viewType,
                                        variant = component.variant,
                                        articleIndex = i
                                    )
                                )
                            }
                        }
                    }
                }

                CAROUSEL_TEASER -> {
                    // The header path falls back to the component id when fullPath is null.
                    articleCards.add(
                        ArticleCard(
                            component.label,
                            TeaserAdapter.TYPE_BOX_HEADLINE,
                            "carousel",
                            component.fullPath ?: component.id
                        )
                    )
                    // The whole teaser list goes into one carousel card instead of one card per
                    // teaser.
                    articleCards.add(
                        ArticleCard(
                            TeaserAdapter.TYPE_TEASER_CAROUSEL,
                            component.teaserType,
                            component.teasers
                        )
                    )
                }

                TEASER_TYPE_OPULENZ_BOX -> {
                    // An opulence box without opulenceTeaser contributes no cards, even if it has
                    // plain teasers.
                    if (component.opulenceTeaser != null) {
                        articleCards.addAll(getOpulenceBox(component))
                    }
                }

                TEASER_TYPE_NEWSTICKER_BOX -> {
                    // Ticker teasers all become text teasers tagged with the component id, the
                    // variant timed and their list index.
                    articleCards.add(
                        ArticleCard(
                            component.title,
                            TeaserAdapter.TYPE_BOX_HEADLINE,
                            "list",
                            component.topicHeader?.fullPath
                        )
                    )
                    component.teasers?.let { teasers ->
                        teasers.forEachIndexed { i, teaser ->
                            articleCards.add(
                                getSingleTeaser(
                                    teaser,
                                    component.id,
                                    preferredViewType = TeaserAdapter.TYPE_TEXT_TEASER,
                                    variant = "timed",
                                    articleIndex = i
                                )
                            )
                        }
                    }
                }

                // The left, center and right boxes are emitted in that order, each as an optional
                // header followed by its teasers; indices restart at 0 for each box, and the
                // headers carry an empty path.
                VARIABLE_LIST_BOX_COMBO -> {
                    // Left
                    component.left?.let { leftTeaserBox ->
                        if (leftTeaserBox.title.isNotEmpty()) {
                            articleCards.add(
                                ArticleCard(
                                    leftTeaserBox.title,
                                    TeaserAdapter.TYPE_BOX_HEADLINE,
                                    "list",
                                    ""
                                )
                            )
                        }

                        leftTeaserBox.teasers.forEachIndexed { index, element ->
                            articleCards.add(
                                getSingleTeaser(
                                    element,
                                    preferredViewType = TeaserAdapter.TYPE_TEXT_TEASER,
                                    variant = leftTeaserBox.variant,
                                    articleIndex = index
                                )
                            )
                        }
                    }

                    // Center
                    component.center?.let { centerTeaserBox ->
                        // Add Box header
                        if (centerTeaserBox.title.isNotEmpty()) {
                            articleCards.add(
                                ArticleCard(
                                    centerTeaserBox.title,
                                    TeaserAdapter.TYPE_BOX_HEADLINE,
                                    "list",
                                    ""
                                )
                            )
                        }

                        centerTeaserBox.teasers.forEachIndexed { index, element ->
                            articleCards.add(
                                getSingleTeaser(
                                    element,
                                    preferredViewType = TeaserAdapter.TYPE_TEXT_TEASER,
                                    variant = centerTeaserBox.variant,
                                    articleIndex = index
                                )
                            )
                        }
                    }

                    // Right
                    component.right?.let { rightTeaserBox ->
                        // Add Box header
                        if (rightTeaserBox.title.isNotEmpty()) {
                            articleCards.add(
                                ArticleCard(
                                    rightTeaserBox.title,
                                    TeaserAdapter.TYPE_BOX_HEADLINE,
                                    "list",
                                    ""
                                )
                            )
                        }

                        rightTeaserBox.teasers.forEachIndexed { index, element ->
                            articleCards.add(
                                getSingleTeaser(
                                    element,
                                    preferredViewType = TeaserAdapter.TYPE_TEXT_TEASER,
                                    variant = rightTeaserBox.variant,
                                    articleIndex = index
                                )
                            )
                        }
                    }

                }

                // Tower teasers become portrait cards without an index, so each reports position
                // 0.
                TEASER_TYPE_TOWER_BOX -> {
                    component.teasers?.forEach { teaser ->
                        articleCards.add(
                            getSingleTeaser(
                                teaser,
                                preferredViewType = TeaserAdapter.TYPE_PORTRAIT_TEASER
                            )
                        )
                    }
                }
                else -> {
                }
            }
            return articleCards
        }

        /**
         * Maps one API teaser to an ArticleCard; resortId, variant and articleIndex are passed
         * through, and several card fields are filled with fixed empty strings, an empty list or
         * null.
         */
        fun getSingleTeaser(
            resortComponentTeaser: RessortComponentTeaser,
            resortId: String? = null,
            isBigTeaser: Boolean = false,
            preferredViewType: Int? = null,
            variant: String? = null,
            articleIndex: Int? = null
        ): ArticleCard {
            // Read on every call, so each card reflects whichever local edition is current when it
            // is built; with no edition set, both root URLs are null.
            val localEditionUrls = ConfigurationManager.getInstance().currentLocalEdition
            val rootUrl: String? = localEditionUrls?.articleRootUrl
            val imageRootUrl: String? = localEditionUrls?.imageRootUrl


            val fullPath = resortComponentTeaser.fullPath
            // A paid value of null counts as not blocked.
            val isBlocked: Boolean = resortComponentTeaser.paid == true
            val imgUrl: String =
                getPictureUrl(imageRootUrl, resortComponentTeaser.teaserImage)
            val articleUrl: String = rootUrl + resortComponentTeaser.fullPath
            val authorArray: List<Author> =
                resortComponentTeaser.authors
            val additionalInfoArray: List<String> = resortComponentTeaser.flags
            val headline: String? = resortComponentTeaser.teaserTitle
            val accentHeadline: String? = resortComponentTeaser.teaserSubtitle
            val intro: String? = resortComponentTeaser.teaserIntro
            val location: String? = resortComponentTeaser.teaserLocation
            // A teaser without a date keeps null rather than the text "null".
            val date: String? = resortComponentTeaser.publishDate?.toString()
            val shareUrl = resortComponentTeaser.shareUrl
            // An explicit preferredViewType wins; only without one does isBigTeaser choose between
            // TYPE_BIG and TYPE_SMALL.
            val viewType = preferredViewType ?: if (isBigTeaser) TeaserAdapter.TYPE_BIG else TeaserAdapter.TYPE_SMALL
            // Only the first author and the first flag are used; empty lists give empty strings.
            val author: String = authorArray.firstOrNull()?.name ?: ""
            // Callers that pass no index get position 0.
            val uiPosition = articleIndex ?: 0
            val additionalInfo: String = additionalInfoArray.firstOrNull() ?: ""
            return ArticleCard(
                resortId,
                imgUrl,
                headline,
                accentHeadline,
                intro,
                location,
                date,
                "",
                fullPath,
                shareUrl,
                articleUrl,
                isBlocked,
                "",
                "",
                viewType,
                listOf(),
                null,
                "",
                author,
                uiPosition,
                additionalInfo,
                variant ?: "",
                null,
                null
            )
        }

        /**
         * Emits the opulence teasers first and then the plain teasers, all tagged with the
         * component id. With two opulence teasers and three plain teasers the result is an opener,
         * a small teaser, then three small teasers carrying the variant OPULENZ_BOX.
         */
        private fun getOpulenceBox(data: RessortComponent): List<ArticleCard> {
            val articleCards = ArrayList<ArticleCard>()
            // Add opulence teasers, the first one (index 0) with its own view type
            data.opulenceTeaser?.forEachIndexed { i, teaser ->
                articleCards.add(
                    getSingleTeaser(
                        teaser,
                        data.id,
                        preferredViewType = if (i == 0) TeaserAdapter.TYPE_OPULENCE_OPENER else TeaserAdapter.TYPE_SMALL_TEASER
                    )
                )
            }
            // Add teasers list below opulence teaser
            data.teasers?.forEach {
                articleCards.add(
                    getSingleTeaser(
                        resortComponentTeaser = it,
                        resortId = data.id,
                        preferredViewType = TeaserAdapter.TYPE_SMALL_TEASER,
                        variant = TEASER_TYPE_OPULENZ_BOX
                    )
                )
            }

            return articleCards
        }

        /**
         * Builds the image URL from the root, the image base and a fixed size suffix appended
         * directly to the base: root R and base B give R/Bv16_9_1600.jpeg. A null image or a null
         * or empty base yields an empty string.
         */
        private fun getPictureUrl(imageRootUrl: String?, teaserImage: TeaserImage?): String {
            teaserImage?.let { image ->
                if (!image.imgBase.isNullOrEmpty()) {
                    val imgSize = "v16_9_1600"
                    return "$imageRootUrl/${image.imgBase}$imgSize.jpeg"
                }
            }

            return ""
        }

        /**
         * Returns the decimal text of a double from Math.random, which lies from 0 inclusive to 1
         * exclusive.
         */
        @Suppress("unused")
        private fun generateRandomString(): String {
            return Math.random().toString()
        }
    }
}
