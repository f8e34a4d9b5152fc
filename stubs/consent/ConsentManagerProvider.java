/*
 * Stand-in for the consent SDK's manager provider (an ad consent service, not rebuilt here).
 */
package consent;

public final class ConsentManagerProvider {
    public final ConsentComponent component;

    public ConsentManagerProvider(ConsentComponent component) {
        this.component = component;
    }

    public Object provide() {
        return new ConsentManager(component);
    }
}
