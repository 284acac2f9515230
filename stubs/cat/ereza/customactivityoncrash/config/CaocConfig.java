// Stand-in for CustomActivityOnCrash's CaocConfig (an archive needing appcompat): only the members this project calls.
package cat.ereza.customactivityoncrash.config;

import android.app.Activity;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

/** What the crash handler does: which screen it opens, and how soon after a crash it may open it again. */
public final class CaocConfig {
    private int minTimeBetweenCrashesMs = 3000;
    private Class<? extends Activity> errorActivityClass;

    public int getMinTimeBetweenCrashesMs() {
        return minTimeBetweenCrashesMs;
    }

    public Class<? extends Activity> getErrorActivityClass() {
        return errorActivityClass;
    }

    public static final class Builder {
        private final CaocConfig config = new CaocConfig();

        private Builder() {
        }

        public static Builder create() {
            return new Builder();
        }

        /** A crash this soon after the previous one goes to the previous handler instead. */
        public Builder minTimeBetweenCrashesMs(int ms) {
            config.minTimeBetweenCrashesMs = ms;
            return this;
        }

        /** The error screen. */
        public Builder errorActivity(Class<? extends Activity> errorActivityClass) {
            config.errorActivityClass = errorActivityClass;
            return this;
        }

        /** Applies: keeps the config and installs the crash handler. */
        public void apply() {
            // Applies a copy; the library applies the builder's own config, so later calls change
            // it.
            CaocConfig applied = new CaocConfig();
            applied.minTimeBetweenCrashesMs = config.minTimeBetweenCrashesMs;
            applied.errorActivityClass = config.errorActivityClass;
            CustomActivityOnCrash.setConfig(applied);
        }
    }
}
