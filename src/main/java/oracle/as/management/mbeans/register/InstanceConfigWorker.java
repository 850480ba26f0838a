/*
 * Static helpers that drive one instance's lifecycle through its InstanceConfig.
 * createInstanceMBeans builds the OPMN bean and the EM SystemComponent bean and stores them on the
 * config. registerInstanceMBeans reads those stored objects back and registers them under the
 * config's names, so it must run after creation. updateInstance pushes a changed host, port or
 * instance home into the instance's and its components' connection configs and EM beans. destroy
 * tears down each component, unregisters the instance beans and deletes the instance directory.
 */
package oracle.as.management.mbeans.register;

import javax.management.MBeanServer;

import oracle.as.management.mbeans.opmn.Opmn;
import oracle.as.management.mbeans.opmn.OpmnMBean;

class InstanceConfigWorker {
	public static void createInstanceMBeans(InstanceConfig instanceConfig, Register register) throws Exception {
		createOpmnMBean(instanceConfig, register);
		createEMMBean(instanceConfig, register);
	}

	public static void registerInstanceMBeans(InstanceConfig instanceConfig) throws Exception {
		registerOpmnMBean(instanceConfig);
		registerEMMBean(instanceConfig);
	}

	public static void persistInstance(InstanceConfig instanceConfig, Wallet wallet) throws Exception {
		ConfigUtils.createDir(Constants.OPMNCTL_DIR);
		String instancePath = ConfigUtils.getInstancePath(instanceConfig.getInstanceName());
		ConfigUtils.createDir(instancePath);
		wallet.save();
	}

	private static void createOpmnMBean(InstanceConfig instanceConfig, Register register) {
		Opmn opmn = new Opmn(instanceConfig, register);
		instanceConfig.setOpmnMBean(opmn);
	}

	private static void registerOpmnMBean(InstanceConfig instanceConfig) throws Exception {
		ConfigUtils.registerMBean(instanceConfig.getOpmnMBean(), OpmnMBean.class, instanceConfig.getOpmnMBeanName());
	}

	private static void createEMMBean(InstanceConfig instanceConfig, Register register) {
		SystemComponent mbean = new SystemComponent(instanceConfig.getInstanceName(), instanceConfig.getOracleHome(),
				instanceConfig.getOracleInstance(), instanceConfig.getHost(), instanceConfig.getComponentConfigMap(),
				instanceConfig.getEMMBeanName());
		// The EM bean's version comes from the component worker's default, not from anything in
		// the instance config.
		mbean.setVersion(ComponentConfigWorker.EM_DEFAULT_VERSION);
		mbean.setRegister(register);
		mbean.addOpmnMBeanName();
		instanceConfig.setEmMbean(mbean);
	}

	private static void registerEMMBean(InstanceConfig instanceConfig) throws Exception {
		ConfigUtils.registerMBean(instanceConfig.getEmMbean(), SystemComponentMBean.class,
				instanceConfig.getEMMBeanName());
	}

	public static void updateInstance(InstanceConfig instance, String oracleInstance, String opmnHost, Integer opmnPort,
			Wallet wallet) throws Exception {
		ConnectionConfig connectionConfig = instance.getConnectionConfig();
		// A null argument leaves that setting unchanged; for example, passing only opmnPort 6701
		// changes the port and keeps the current host.
		if (opmnHost != null || opmnPort != null) {
			if (opmnHost != null) {
				connectionConfig.setHost(opmnHost);
			}
			if (opmnPort != null) {
				connectionConfig.setPort(opmnPort);
			}
		}

		// Components are only touched when the instance home or host changes; a port change alone
		// updates just the instance's own connection config.
		if (oracleInstance != null || opmnHost != null) {
			if (opmnHost != null) {
				instance.getEmMbean().setHostName(opmnHost);
			}
			if (oracleInstance != null) {
				instance.setOracleInstance(oracleInstance);
				instance.getEmMbean().setOracleInstance(oracleInstance);
			}

			for (ComponentConfig compConfig : instance.getComponentConfigMap().values()) {
				ConnectionConfig compConnectionConfig = compConfig.getConnectionConfig();
				// Components given their own host in the topology keep it. A null connection
				// config means the component was parsed without a port of its own.
				if (compConnectionConfig != null && opmnHost != null && !compConfig.isComponentSpecificHost()) {
					compConnectionConfig.setHost(opmnHost);
				}
				SystemComponent emMbean = compConfig.getEmMbean();
				if (emMbean != null) {
					if (opmnHost != null && !compConfig.isComponentSpecificHost()) {
						emMbean.setHostName(opmnHost);
					}
					if (oracleInstance != null) {
						emMbean.setOracleInstance(oracleInstance);
					}
				}
			}
		}

		// The wallet is optional here; passing null skips the save.
		if (wallet != null) {
			wallet.save();
		}
	}

	public static void unregisterInstance(InstanceConfig instanceConfig) throws Exception {
		MBeanServer server = ConfigUtils.getMBeanServer();
		// Each bean is checked before removal, so instances parsed without registration, or
		// unregistered earlier, do not cause the server to throw.
		if (server.isRegistered(instanceConfig.getOpmnMBeanName())) {
			server.unregisterMBean(instanceConfig.getOpmnMBeanName());
		}
		if (server.isRegistered(instanceConfig.getEMMBeanName())) {
			server.unregisterMBean(instanceConfig.getEMMBeanName());
		}
	}

	public static void destroy(InstanceConfig instanceConfig) throws Exception {
		// Components go first, then the instance beans are unregistered, and only then is the
		// instance directory deleted.
		for (ComponentConfig compConfig : instanceConfig.getComponentConfigMap().values()) {
			ComponentConfigWorker.destroyComponent(compConfig);
		}
		unregisterInstance(instanceConfig);

		String instancePath = ConfigUtils.getInstancePath(instanceConfig.getInstanceName());
		ConfigUtils.deleteDir(instancePath);
	}
}
