/*
 * Stand-in for the consent SDK's consent information (an ad consent service, not rebuilt here).
 * Ads may be requested once a consent update has succeeded; the state is kept in the app's
 * preferences.
 */
package consent;

public final class ConsentManager {
    public final Object lock = new Object();
    public boolean requestPending;
    public final ConsentComponent component;

    public ConsentManager(ConsentComponent component) {
        this.component = component;
    }

    public boolean canRequestAds() {
        return component.context.getSharedPreferences("consent_stand_in", 0).getBoolean("obtained", false);
    }

    public boolean canShowAds() {
        return canRequestAds();
    }
}
