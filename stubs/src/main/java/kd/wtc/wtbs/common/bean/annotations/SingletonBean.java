/* Stand-in for the sibling module's bean marker (can't be had): marks a class whose bean is one shared instance; WTCAppContextHelper keeps one instance of every bean anyway. */
package kd.wtc.wtbs.common.bean.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SingletonBean {
}
