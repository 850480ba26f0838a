// Stand-in for the admin server's JMX framework: hands on to the platform MBean server and wraps
// an object as a standard MBean over its interface. Like the host, it answers a value that has an
// open form (toCompositeType and toCompositeData), or a collection of such values, as
// CompositeData or CompositeData[], so a remote client needs none of this project's classes.
package oracle.as.jmx.framework;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.util.Collection;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.ReflectionException;
import javax.management.StandardMBean;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeType;

public class PortableMBeanFactory {

    public MBeanServer getMBeanServer() {
        return ManagementFactory.getPlatformMBeanServer();
    }

    public <T> Object createMBean(T object, Class<T> mbeanInterface) throws NotCompliantMBeanException {
        return new StandardMBean(object, mbeanInterface) {
            @Override
            public Object getAttribute(String attribute)
                    throws AttributeNotFoundException, MBeanException, ReflectionException {
                return toOpenData(super.getAttribute(attribute));
            }

            @Override
            public Object invoke(String actionName, Object[] params, String[] signature)
                    throws MBeanException, ReflectionException {
                return toOpenData(super.invoke(actionName, params, signature));
            }
        };
    }

    private static Object toOpenData(Object value) throws ReflectionException {
        if (value instanceof Collection && !((Collection<?>) value).isEmpty()) {
            Collection<?> values = (Collection<?>) value;
            CompositeData[] data = new CompositeData[values.size()];
            int i = 0;
            for (Object element : values) {
                Object open = toOpenData(element);
                if (!(open instanceof CompositeData)) {
                    return value;
                }
                data[i++] = (CompositeData) open;
            }
            return data;
        }
        Method toCompositeData = openForm(value);
        if (toCompositeData == null) {
            return value;
        }
        try {
            CompositeType type = (CompositeType) value.getClass().getMethod("toCompositeType").invoke(null);
            return toCompositeData.invoke(value, type);
        } catch (ReflectiveOperationException e) {
            throw new ReflectionException(e);
        }
    }

    private static Method openForm(Object value) {
        if (value == null) {
            return null;
        }
        try {
            value.getClass().getMethod("toCompositeType");
            return value.getClass().getMethod("toCompositeData", CompositeType.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
