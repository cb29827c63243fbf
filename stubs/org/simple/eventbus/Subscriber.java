// Stand-in for AndroidEventBus's annotation (no registry here serves that library): marks a method
// of one parameter that the bus calls for events posted with its tag.
package org.simple.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscriber {
    /**
     * Required here, unlike AndroidEventBus, whose tag has a default and whose annotation also
     * takes a thread mode.
     */
    String tag();
}
