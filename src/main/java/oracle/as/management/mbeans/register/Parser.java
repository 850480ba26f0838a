/*
 * Reads a topology XML document, validates it against the supplied XSD and turns it into a map of
 * InstanceConfig keyed by instance id. For each ias-instance it builds the connection config and
 * the instance MBeans first, then for each nested ias-component a ComponentConfig with its own
 * MBeans. The component's EM bean name is then added as a member of the instance's EM bean.
 * Registration with the MBean server happens only when needRegister is true; creation always
 * happens.
 */
package oracle.as.management.mbeans.register;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.management.ObjectName;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

class Parser {

	static Map<String, InstanceConfig> parseTopology(InputSource topologyXmlSource, InputStream topologyXsdStream,
			Register register) throws Exception {
		// The short form always registers the created MBeans.
		return parseTopology(topologyXmlSource, topologyXsdStream, true, register);
	}

	static Map<String, InstanceConfig> parseTopology(InputSource topologyXmlSource, InputStream topologyXsdStream,
			boolean needRegister, Register register) throws Exception {
		Map<String, InstanceConfig> instanceConfigs = new HashMap<String, InstanceConfig>();

		// Set up the DOM Document
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		// Make DocumentBuilderFactory namespace aware
		docBuilderFactory.setNamespaceAware(true);
		// Do not resolve external entities or DTDs
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		docBuilderFactory.setExpandEntityReferences(false);
		DocumentBuilder builder = docBuilderFactory.newDocumentBuilder();
		Document doc = builder.parse(topologyXmlSource);

		String language = XMLConstants.W3C_XML_SCHEMA_NS_URI;

		SchemaFactory schemaFactory = SchemaFactory.newInstance(language);
		Source schemaFile = new StreamSource(topologyXsdStream);
		Schema schema = schemaFactory.newSchema(schemaFile);
		Validator validator = schema.newValidator();

		// Validation runs on the parsed DOM before any config or MBean is built, so a schema
		// failure throws with nothing created.
		validator.validate(new DOMSource(doc));

		NodeList instanceNodes = doc.getElementsByTagName("ias-instance");
		Element instance = null;
		Element component = null;

		for (int i = 0; i < instanceNodes.getLength(); i++) {
			instance = (Element) instanceNodes.item(i);
			String instanceId = instance.getAttribute("id");
			String oracleHome = instance.getAttribute("oracle-home");
			// DOM getAttribute returns an empty string for an absent attribute, so an empty
			// oracle-home is stored as null; instance-home and host keep the empty string.
			if (oracleHome != null && oracleHome.length() == 0) {
				oracleHome = null;
			}
			String oracleInstance = instance.getAttribute("instance-home");
			String host = instance.getAttribute("host");
			String portStr = instance.getAttribute("port");
			// A missing or non-numeric port throws NumberFormatException and aborts the whole
			// parse, leaving the MBeans of earlier instances already created and possibly
			// registered.
			Integer port = Integer.parseInt(portStr);
			ConnectionConfig connectionConfig = new ConnectionConfig(host, port,
					ConfigUtils.getWalletPath(instanceId));

			InstanceConfig instanceConfig = new InstanceConfig(instanceId, oracleHome, oracleInstance, connectionConfig);
			InstanceConfigWorker.createInstanceMBeans(instanceConfig, register);
			if (needRegister) {
				InstanceConfigWorker.registerInstanceMBeans(instanceConfig);
			}
			// Matches every descendant with this tag, in document order.
			NodeList componentNodes = instance.getElementsByTagName("ias-component");
			for (int j = 0; j < componentNodes.getLength(); j++) {
				boolean isComponentSpecificHost = false;
				component = (Element) componentNodes.item(j);
				String componentId = component.getAttribute("id");
				String componentType = component.getAttribute("type");
				String componentHost = null;
				Integer componentPort = null;
				String walletPath = null;
				String componentPortStr = component.getAttribute("port");
				connectionConfig = null;
				// A component gets its own connection config only when it has a port. For example,
				// port 7000 without a host uses the instance host and leaves the specific-host
				// flag false, so updateInstance will later overwrite that host.
				if (componentPortStr != null && componentPortStr.length() != 0) {
					componentPort = Integer.parseInt(componentPortStr);
					componentHost = component.getAttribute("host");
					if (componentHost != null && componentHost.length() != 0) {
						isComponentSpecificHost = true;
					} else {
						componentHost = host;
					}
					walletPath = ConfigUtils.getWalletPath(instanceId, componentId);
					File walletPathFile = new File(walletPath);
					// The component wallet path is kept only if that file or directory already
					// exists; otherwise the connection is built with a null wallet path.
					if (!walletPathFile.exists()) {
						walletPath = null;
					}
					connectionConfig = new ConnectionConfig(componentHost, componentPort, walletPath);
				}

				String mbeanClassName = component.getAttribute("mbean-class-name");
				String mbeanInterfaceName = component.getAttribute("mbean-interface-name");
				// Empty class or interface names are stored as null, the same way as for
				// oracle-home.
				if (mbeanClassName != null && mbeanClassName.length() == 0) {
					mbeanClassName = null;
				}
				if (mbeanInterfaceName != null && mbeanInterfaceName.length() == 0) {
					mbeanInterfaceName = null;
				}
				// Either map is null when the component has no matching element.
				Map<String, String> properties = getMap(component.getElementsByTagName("properties"));
				Map<String, String> emProperties = getMap(component.getElementsByTagName("em-properties"));
				ComponentConfig componentConfig = new ComponentConfig(instanceConfig, componentId, componentType,
						mbeanClassName, mbeanInterfaceName, properties, emProperties, connectionConfig);
				if (isComponentSpecificHost) {
					componentConfig.setComponentSpecificHost(true);
				}
				ComponentConfigWorker.createComponentMBeans(instanceConfig, componentConfig, emProperties, register);
				if (needRegister) {
					ComponentConfigWorker.registerComponentMBeans(componentConfig);
				}
				instanceConfig.addComponent(componentConfig);
				// This runs after the component's MBeans exist, so its EM bean name is already
				// set.
				instanceConfig.getEmMbean().addMember(componentConfig.getEmMBeanName());
				// Each user-set-member name must be a valid ObjectName string, otherwise a
				// MalformedObjectNameException aborts the parse.
				setSpecialMembers(component, componentConfig.getEmMbean(), "user-set-member");
			}
			instanceConfigs.put(instanceId, instanceConfig);
		}
		return instanceConfigs;
	}

	private static void setSpecialMembers(Element element, SystemComponent sysmbean, String tag) throws Exception {
		NodeList memberNodes = element.getElementsByTagName(tag);
		for (int j = 0; j < memberNodes.getLength(); j++) {
			Element memberElem = (Element) memberNodes.item(j);
			String memberName = memberElem.getAttribute("name");
			ObjectName memberObjectName = new ObjectName(memberName);
			sysmbean.addMember(memberObjectName);
		}
	}

	/**
	 * Merges the property elements of every matching list into one map, with a later duplicate
	 * name overwriting an earlier one. It returns null when there is no list element and an empty
	 * map when lists exist but hold no properties.
	 */
	private static Map<String, String> getMap(NodeList propertiesNodes) {
		Map<String, String> properties = null;
		for (int k = 0; k < propertiesNodes.getLength(); k++) {
			if (properties == null) {
				properties = new HashMap<String, String>();
			}
			Element propertylist = (Element) propertiesNodes.item(k);
			NodeList propertyNodes = propertylist.getElementsByTagName("property");
			for (int l = 0; l < propertyNodes.getLength(); l++) {
				Element property = (Element) propertyNodes.item(l);
				String name = property.getAttribute("name");
				String value = property.getAttribute("value");
				properties.put(name, value);
			}
		}
		return properties;
	}
}
