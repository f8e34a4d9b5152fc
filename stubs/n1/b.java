/*
 * Stand-in for the consent SDK's form error (an ad consent service, not rebuilt here).
 */
package n1;

public final class b {
    public final int a;
    public final String b;

    public b(int code, String message) {
        this.a = code;
        this.b = message;
    }
}
