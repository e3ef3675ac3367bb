// Stand-in for Fabric's DependsOn (io.fabric.sdk:fabric): names the kit classes a Kit must start
// after.
package io.fabric.sdk.android.services.concurrency;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DependsOn {

    Class<?>[] value();
}
