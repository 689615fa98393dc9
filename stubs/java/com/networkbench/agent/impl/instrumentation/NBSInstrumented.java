/**
 * Stand-in for the NetworkBench (Tingyun) APM agent (not served): the marker its bytecode plugin
 * puts on instrumented classes. A plain annotation with no effect.
 */
package com.networkbench.agent.impl.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface NBSInstrumented {
}
