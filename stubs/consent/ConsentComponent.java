/*
 * Stand-in for the consent SDK's component (an ad consent service, not rebuilt here): one
 * background executor for the consent updates, and the manager that keeps the consent state.
 */
package consent;

import android.content.Context;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class ConsentComponent {
    public static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    public final Context context;
    public final Executor backgroundExecutor = EXECUTOR;
    public final ConsentManagerProvider managerProvider;

    public ConsentComponent(Context context) {
        this.context = context;
        this.managerProvider = new ConsentManagerProvider(this);
    }

    public static ConsentComponent get(Context context) {
        return new ConsentComponent(context.getApplicationContext());
    }
}
