/*
 * Carries the texts and teaser data a paywall screen needs: option titles and descriptions for two
 * choices, the button labels, one teaser article's id, image, title, topic and position, and a
 * registration URL. All values are passed in once through the constructor and exposed as public
 * final fields, so an instance never changes after it is built.
 */
package de.fenrevia.funke_newsapp.presentation.model.paywall;

public class PaywallViewModel {
    public final String textPlusPaywallOptions;
    public final String textPlusPaywallOptionATitle;
    public final String textPlusPaywallOptionADescription;
    public final String textPlusPaywallOptionBTitle;
    public final String textPlusPaywallOptionBDescription;
    public final String textPlusPaywallButtonOptionA;
    public final String textPlusPaywallButtonOptionB;
    public final String textPlusPaywallButtonPurchase;
    public final String teaserArticleId;
    public final String teaserArticleImage;
    public final String teaserArticleTitle;
    public final String teaserArticleTopic;
    /**
     * The only primitive field, so unlike the strings it cannot be null; no range is enforced, so
     * any int the caller supplies, including a negative one, is kept.
     */
    public final int teaserArticlePosition;
    public final String registerUrl;

    /**
     * Copies each argument into the field of the same name with no checks, so null strings pass
     * through unchanged. The two int and String parameters are positional, so argument order at
     * call sites must match this list exactly.
     */
    public PaywallViewModel(String textPlusPaywallOptions,
                            String textPlusPaywallOptionATitle,
                            String textPlusPaywallOptionADescription,
                            String textPlusPaywallOptionBTitle,
                            String textPlusPaywallOptionBDescription,
                            String textPlusPaywallButtonOptionA,
                            String textPlusPaywallButtonOptionB,
                            String textPlusPaywallButtonPurchase,
                            String teaserArticleId,
                            String teaserArticleImage,
                            String teaserArticleTitle,
                            String teaserArticleTopic,
                            int teaserArticlePosition,
                            String registerUrl) {
        this.textPlusPaywallOptions = textPlusPaywallOptions;
        this.textPlusPaywallOptionATitle = textPlusPaywallOptionATitle;
        this.textPlusPaywallOptionADescription = textPlusPaywallOptionADescription;
        this.textPlusPaywallOptionBTitle = textPlusPaywallOptionBTitle;
        this.textPlusPaywallOptionBDescription = textPlusPaywallOptionBDescription;
        this.textPlusPaywallButtonOptionA = textPlusPaywallButtonOptionA;
        this.textPlusPaywallButtonOptionB = textPlusPaywallButtonOptionB;
        this.textPlusPaywallButtonPurchase = textPlusPaywallButtonPurchase;
        this.teaserArticleId = teaserArticleId;
        this.teaserArticleImage = teaserArticleImage;
        this.teaserArticleTitle = teaserArticleTitle;
        this.teaserArticleTopic = teaserArticleTopic;
        this.teaserArticlePosition = teaserArticlePosition;
        this.registerUrl = registerUrl;
    }
}
