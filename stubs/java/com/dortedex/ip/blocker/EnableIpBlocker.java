// Stand-in: the maker's IP blocker library cannot be had here. This plain marker annotation only
// lets the application class compile and start; it blocks nothing.
package com.dortedex.ip.blocker;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EnableIpBlocker {
}
