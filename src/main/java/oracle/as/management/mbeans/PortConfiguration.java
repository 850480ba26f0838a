package oracle.as.management.mbeans;

import java.net.InetAddress;

/**
 * <p> PortConfiguration MBean interface used to manage a component's port configuration(s).
 */
public interface PortConfiguration
{	
	/** 
	 * Returns the name of the port
	 */
	public String getName() throws Exception;
	
	/** 
	 * Returns the port number.
	 */
	public int getPort() throws Exception;
	
	/**
	 * Set the port number.
	 */
	public void setPort(int port) throws Exception;
	
	/** 
	 * Returns the InetAddress on which it listens.
	 */
	public InetAddress getBindAddress() throws Exception;
	
	/**
	 * Set the binding InetAddress. 
	 */
	public void setBindAddress(InetAddress addr) throws Exception;
	
	/**
	 * Returns the protocol (TCP, UDP,..).
	 */
	public String getProtocol() throws Exception;
}
