/*
 * Static wrappers that get a ReadableConfig's underlying Config through getConfig and forward each
 * query to it. Callers can read options, priorities and values this way without handling the
 * Config themselves.
 */
package unnamed;

import androidx.camera.core.impl.Config;
import androidx.camera.core.impl.ReadableConfig;

import java.util.Set;

public abstract class ConfigAccessors {

    public static Config.OptionPriority getOptionPriority(ReadableConfig config, Config.Option option) {
        return config.getConfig().getOptionPriority(option);
    }

    public static Set listOptions(ReadableConfig config) {
        return config.getConfig().listOptions();
    }

    public static Set getPriorities(ReadableConfig config, Config.Option option) {
        return config.getConfig().getPriorities(option);
    }

    public static boolean containsOption(ReadableConfig config, Config.Option option) {
        return config.getConfig().containsOption(option);
    }

    /**
     * This one-argument form is used when the option is expected to be present; use
     * retrieveOptionOrDefault when it may be absent.
     */
    public static Object retrieveOption(ReadableConfig config, Config.Option option) {
        return config.getConfig().retrieveOption(option);
    }

    public static Object retrieveOptionWithPriority(ReadableConfig config, Config.Option option, Config.OptionPriority priority) {
        return config.getConfig().retrieveOptionWithPriority(option, priority);
    }

    /**
     * Nothing is returned here; each match is reported through the matcher's callback, and that
     * callback decides whether the search continues.
     */
    public static void findOptions(ReadableConfig config, String idSearchString, Config.OptionMatcher matcher) {
        config.getConfig().findOptions(idSearchString, matcher);
    }

    /**
     * This calls the two-argument retrieveOption overload, so defaultValue is returned when the
     * option is missing.
     */
    public static Object retrieveOptionOrDefault(ReadableConfig config, Config.Option option, Object defaultValue) {
        return config.getConfig().retrieveOption(option, defaultValue);
    }
}
