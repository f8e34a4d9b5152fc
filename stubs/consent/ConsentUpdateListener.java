/*
 * Stand-in for the consent SDK's success listener (an ad consent service, not rebuilt here).
 */
package consent;

public interface ConsentUpdateListener {
    void onConsentUpdate(n1.b error);
}
