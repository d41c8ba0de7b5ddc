/*
 * Runs an agent extension that attaches configured attributes to the agent's topology and reports
 * them to the Enterprise Manager. On start it registers hot configuration properties for the
 * report interval, the JSON file and the file monitor flag. It then loads the configuration,
 * subscribes to transaction trace events and server connection changes, and schedules itself on a
 * one-thread daemon executor. Each trace event that passes the resource filter feeds the
 * configuration's manifest, application and infrastructure attribute methods, and each scheduled
 * run asks the configuration for a fixed-interval report. The static enable flag is shared with
 * AttributeDecorationReportUtil, which clears it to silence later runs, while stopService shuts
 * the scheduler down and empties the cached state.
 */
package com.ca.apm.agent.attribute.extension.services;

import com.ca.agent.attribute.extension.config.AttributeDecorationConfiguration;
import com.ca.agent.attribute.extension.config.AttributeDecorationInfraConfiguration;
import com.ca.apm.agent.attribute.extension.util.AttributeDecorationReportUtil;
import com.ca.apm.agent.attribute.extension.util.AttributeDecorationUtil;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.IEventListener;
import com.wily.introscope.agent.connection.IServerConnectionNotification;
import com.wily.introscope.agent.connection.IsengardServerConnectionManager;
import com.wily.introscope.agent.service.IDynamicService;
import com.wily.introscope.spec.server.transactiontrace.TransactionComponentData;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.feedback.Module;
import com.wily.util.properties.hot.BooleanConfigurationProperty;
import com.wily.util.properties.hot.ConfigurationManager;
import com.wily.util.properties.hot.LongConfigurationProperty;
import com.wily.util.properties.hot.StringListConfigurationProperty;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AttributeDecoratorService implements IDynamicService, IEventListener, Runnable {

	/**
	 * Public keys of the hot configuration properties that IAgentService_startService registers.
	 */
	public static final String KENABLE_ATTRIBUTE_EXTENSION = "introscope.agent.enable.extension";
	public static final String KJSON_FILE_NAME = "introscope.agent.jsonFileName";
	public static final String KFORCE_REPORT_INTERVAL = "introscope.agent.forceReportInterval.configuration";
	private static final String FILE_CHANGE_NOTIFICATION_FLAG = "introscope.agent.file.monitor.service.flag";
	private static String className = AttributeDecoratorService.class.getSimpleName();
	/**
	 * Default report period in minutes; the property setter turns 240 into 14,400,000 ms, so a
	 * report runs every four hours unless configured otherwise.
	 */
	private static final long FORCE_REPORT_INTERVAL = 240;
	private static final long MILLI_SECONDS = 60000;
	/**
	 * Static, so one flag covers every instance; AttributeDecorationReportUtil sets it false after
	 * a 4xx reply, and run then does nothing though the scheduler keeps firing.
	 */
	private static boolean kEnableFeature = true;
	private String jsonFileName;
	private IModuleFeedbackChannel log;
	private IAgent fAgent;
	private ScheduledExecutorService scheduler;
	private static Module sModule = AttributeDecorationUtil.getModule();
	/**
	 * Report period in milliseconds, filled by the property setter in startService; it stays null
	 * until that setter runs.
	 */
	private Long forceReportInterval;
	private AttributeDecorationInfraConfiguration attributeDecorationConfig;
	private AttributeDecorationReportUtil attributeDecorationReportUtil;

	public AttributeDecoratorService() {
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void IAgentService_startService(final IAgent agent, Map parameterMap) throws Exception {
		log = AttributeDecorationUtil.getLogger();
		fAgent = agent;
		attributeDecorationConfig = new AttributeDecorationInfraConfiguration(fAgent);
		attributeDecorationReportUtil = new AttributeDecorationReportUtil(fAgent);
		final ConfigurationManager configManager=fAgent.IAgent_getConfigurationManager();
		configManager.add(new LongConfigurationProperty(KFORCE_REPORT_INTERVAL, FORCE_REPORT_INTERVAL, "Force Report Interval Attribute", null, true, false, log, sModule, fAgent.IAgent_getStringLocalizer()) {
			@Override
			public void set(Object value) {
				// Converts minutes to milliseconds, e.g. 5 becomes 300,000. The scheduler below
				// unboxes this field and needs a period above zero. A null or zero there throws, and
				// the catch below logs it.
				forceReportInterval = Long.parseLong(value.toString()) * MILLI_SECONDS;
			}
		});
		// Only the first entry of the list is used; a null or empty list keeps the current file
		// name and triggers no report.
		configManager.add(new StringListConfigurationProperty(KJSON_FILE_NAME, new ArrayList<String>(), "JSON file name", null, true, false, log, sModule, fAgent.IAgent_getStringLocalizer()) {
			@Override
			public void set(Object value) {
				final List<String> valueList = (List<String>) value;
				if (valueList != null && !valueList.isEmpty()) {
					jsonFileName = valueList.get(0);
					attributeDecorationConfig.setJsonFileName(jsonFileName);
					attributeDecorationConfig.reportAttributesOnChange();
				}
			}
		});
		try {
			attributeDecorationConfig.initializeProperties();
			agent.addTransactionTraceEventPostProcessor(this);
			attributeDecorationConfig.loadAndUpdateConfiguration();
			// Each change stores the flag and lets checkAndStartMonitorService start or stop the
			// file monitors, the same pair that stopService calls with false.
			configManager.add(new BooleanConfigurationProperty(FILE_CHANGE_NOTIFICATION_FLAG, Boolean.TRUE, "Flag to enable/disable File Monitor service", true, false, log, sModule, fAgent.IAgent_getStringLocalizer()) {

				@Override
				public void set(Object newFileMonitorServiceVal) {
					attributeDecorationConfig.setFileMonitorService((Boolean) newFileMonitorServiceVal);
					attributeDecorationConfig.checkAndStartMonitorService();
				}
			});
			registerObserverForEM();
			// One worker thread, so scheduled runs never overlap; a run that outlasts the period
			// delays the next start instead of running beside it.
			scheduler = new ScheduledThreadPoolExecutor(1, new AttributeDecorationServiceThreadFactory());
			// A delay of 0 starts the first report at once on the worker thread, then repeats
			// every forceReportInterval milliseconds.
			scheduler.scheduleAtFixedRate(this, 0, forceReportInterval, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			log.error(sModule, className + ":Attribute Extension processeing error");
			log.debug(e);
		}
	}

	/**
	 * Makes daemon threads, so the worker never keeps the JVM alive, numbered from 1 and reset to
	 * normal priority; the group comes from the security manager when one is installed, else from
	 * the creating thread.
	 */
	private static class AttributeDecorationServiceThreadFactory implements ThreadFactory {
		final ThreadGroup group;
		final AtomicInteger threadNumber = new AtomicInteger(1);

		AttributeDecorationServiceThreadFactory() {
			SecurityManager s = System.getSecurityManager();
			group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
		}

		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(group, r, "Agent Attribute Decorator Service " + threadNumber.getAndIncrement(), 0);
			t.setDaemon(true);
			if (t.getPriority() != Thread.NORM_PRIORITY) {
				t.setPriority(Thread.NORM_PRIORITY);
			}
			return t;
		}
	}

	public AttributeDecorationConfiguration getAttributeDecorationConfig() {
		return attributeDecorationConfig;
	}

	public void setAttributeDecorationConfig(AttributeDecorationInfraConfiguration attrConfig) {
		this.attributeDecorationConfig = attrConfig;
	}

	public static void setKEnableFeature(boolean val) {
		kEnableFeature = val;
	}

	/**
	 * Drives the shared connection status in AttributeDecorationReportUtil; with no connection
	 * manager no observer is added, and nothing here ever sets the status.
	 */
	private void registerObserverForEM() {
		final IsengardServerConnectionManager manager = fAgent.IAgent_getIsengardServerConnection();
		if(null != manager) {
			manager.addConnectionObserver(new IServerConnectionNotification() {
				
				@Override
				public void connectionUp() {
					// Only when the manager reports that data may be sent are the remembered old
					// attributes cleared and the status set to up.
					if (manager.shouldSendData()) {
						attributeDecorationConfig.getOldAttributes().clear();
						attributeDecorationReportUtil.setEmStatus(true);
					}
				}
				@Override
				public void connectionDown() {
					attributeDecorationReportUtil.setEmStatus(false);
				}
			});
		}
	}


	@Override
	public int IAgentService_getServiceVersion() {
		return 2;
	}

	@Override
	public void IAgentService_stopService(final IAgent agent) throws Exception {
		// The scheduler gets 100 ms to finish a run, and is then interrupted. The interrupt cuts
		// short any wait for the EM connection. A start that failed early created none.
		if (scheduler != null) {
			scheduler.shutdown();
			scheduler.awaitTermination(100, TimeUnit.MILLISECONDS);
			scheduler.shutdownNow();
		}
		// Empties the configuration's white lists, external file settings, Sfc list and value map,
		// and cached attribute maps.
		attributeDecorationConfig.getSystemPropertiesWhiteList().clear();
		attributeDecorationConfig.getEnvironmentVariablesWhiteList().clear();
		attributeDecorationConfig.getExternalFilesConfiguration().clear();
		attributeDecorationConfig.getSfcList().clear();
		attributeDecorationConfig.getOldAttributes().clear();
		attributeDecorationConfig.getAttributes().clear();
		attributeDecorationConfig.getExternalFileAttributeValuesMap().clear();
		attributeDecorationConfig.getStaticAttributeConfiguration().clear();
		attributeDecorationConfig.getSfcValueMap().clear();
		// Stops the file monitors only if they run, since stopping a stopped one throws.
		attributeDecorationConfig.setFileMonitorService(false);
		attributeDecorationConfig.checkAndStartMonitorService();
		log.debug(sModule, className + ":Agent Attribute Decoration  field extension, has been stopped.");
	}

	@Override
	public void noticeEvent(TransactionComponentData event) {
		String resource = event.getResource();
		// Only frontend, backend, servlet and web-service server components pass; a resource such
		// as Frontends|Apps|Shop matches the Frontend prefix, and other events are ignored.
		if (resource.startsWith("Frontend") || resource.startsWith("Backend") || event.isServlet() || resource.startsWith("WebServices|Server|")) {
			final Map<?,?> parameters = event.getParameters();
			// Without an Application Name parameter, only the all-application and infrastructure
			// attributes are applied.
			final String appName = (String)parameters.get("Application Name");
			if (appName != null) {
	        	attributeDecorationConfig.populateManifestAttributes(appName, event);
	        	attributeDecorationConfig.populateAppAttributes(appName,event);
			}
			checkForAllAppNames(event);
			attributeDecorationConfig.populateInfraStructureAttributes(event);
		}
	}

	/**
	 * When a map holds an all key, its attributes go onto this event; the loop calls populate with
	 * all once per key, so keys all and Shop apply it twice and log both names.
	 */
	private void checkForAllAppNames(TransactionComponentData event) {
		if (attributeDecorationConfig.getManifestAttributes().containsKey("all")) {
			for (String application : attributeDecorationConfig.getManifestAttributes().keySet()) {
				if(AttributeDecorationUtil.getLogger().isDebugEnabled(AttributeDecorationUtil.getModule())){
					log.debug(AttributeDecorationUtil.getModule(), "Manifest Config are decorated for application:" + application);
				}
				attributeDecorationConfig.populateManifestAttributes("all", event);
			}
		}
		if (attributeDecorationConfig.getApplicationAttributesValuesMap().containsKey("all")) {
			for (String application : attributeDecorationConfig.getApplicationAttributesValuesMap().keySet()) {
				if(AttributeDecorationUtil.getLogger().isDebugEnabled(AttributeDecorationUtil.getModule())){
					log.debug(AttributeDecorationUtil.getModule(), "App Config are decorated for application:" + application);
				}
				attributeDecorationConfig.populateAppAttributes("all", event);
			}
		}
	}

	@Override
	public void run() {
		if(kEnableFeature) {
			AttributeDecorationUtil.logDebug(sModule,className + ":Run method invokation at " + new SimpleDateFormat("HH:mm:ss:SSS").format(new Date()));
			attributeDecorationConfig.reportAttributesOnFixedInterval();
		}
	}
}
