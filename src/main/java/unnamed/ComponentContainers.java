/*
 * Static shortcuts over a Firebase ComponentContainer. Five methods take a Class, wrap it with
 * Qualified.unqualified and forward it to the matching container lookup, while getSet and
 * getInstance accept a Qualified directly; nothing here needs an instance.
 */
package unnamed;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Qualified;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.util.Set;

public abstract class ComponentContainers {
    public static Deferred getDeferred(ComponentContainer componentContainer, Class clazz) {
        return componentContainer.getDeferred(Qualified.unqualified(clazz));
    }

    public static Set getSet(ComponentContainer componentContainer, Qualified qualified) {
        // The set's provider is resolved and get is called at once, so the set is read at call
        // time instead of being deferred, then cast to Set.
        return (Set) componentContainer.setOfProvider(qualified).get();
    }

    public static Provider getProvider(ComponentContainer componentContainer, Class clazz) {
        return componentContainer.getProvider(Qualified.unqualified(clazz));
    }

    public static Object getInstance(ComponentContainer componentContainer, Qualified qualified) {
        Provider provider = componentContainer.getProvider(qualified);
        // A missing provider yields null rather than a NullPointerException from calling get.
        if (provider == null) {
            return null;
        }
        return provider.get();
    }

    public static Set getSetOf(ComponentContainer componentContainer, Class clazz) {
        return componentContainer.setOf(Qualified.unqualified(clazz));
    }

    public static Object getService(ComponentContainer componentContainer, Class clazz) {
        return componentContainer.get(Qualified.unqualified(clazz));
    }

    public static Provider getSetProvider(ComponentContainer componentContainer, Class clazz) {
        return componentContainer.setOfProvider(Qualified.unqualified(clazz));
    }
}
