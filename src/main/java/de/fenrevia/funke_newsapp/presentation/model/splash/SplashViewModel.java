package de.fenrevia.funke_newsapp.presentation.model.splash;

/**
 * What the splash screen shows: how long, in milliseconds, and the optional sponsor image and
 * link.
 */
public class SplashViewModel {
    /**
     * In milliseconds. An int holds up to about 24.8 days.
     */
    public final int splashDuration;
    public final String splashSponsorImage;
    public final String splashSponsorLink;

    public SplashViewModel(int splashDuration, String splashSponsorImage, String splashSponsorLink) {
        this.splashDuration = splashDuration;
        this.splashSponsorImage = splashSponsorImage;
        this.splashSponsorLink = splashSponsorLink;
    }
}
