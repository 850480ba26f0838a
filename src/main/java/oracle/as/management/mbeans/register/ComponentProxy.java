package oracle.as.management.mbeans.register;

/** Interface for a component MBean that is a proxy of a remote component MBean.
 * 
 */
public interface ComponentProxy {

    /**
     * This is called once on creation and again after each update of host, port or properties.
     */
    public void setComponentConfig(ComponentConfig componentConfig);

}
