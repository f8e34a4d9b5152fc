/*
 * Stand-in for the consent SDK's failure listener (an ad consent service, not rebuilt here).
 */
package consent;

public interface ConsentErrorListener {
    void onConsentError(n1.b error);
}
