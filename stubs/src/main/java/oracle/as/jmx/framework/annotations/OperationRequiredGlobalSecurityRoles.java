// Stand-in for the admin server's JMX framework: the roles that may call an operation. The
// stand-in host checks no roles.
package oracle.as.jmx.framework.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OperationRequiredGlobalSecurityRoles {
    GlobalSecurityRole[] value();
}
