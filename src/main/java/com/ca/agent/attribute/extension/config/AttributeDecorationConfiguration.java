/*
 * Collects attribute-decoration settings from a JSON file and from the agent's bundle properties,
 * turns them into a map of named attribute values, reports that map when it changes, and watches
 * the source files for edits. initializeProperties sets the name prefixes and then calls
 * initializeConfigFromJsonFile, which loads the JSON lists and merges bundle properties into them.
 * loadAndUpdateConfiguration then reads external, sentinel and manifest files, fills the
 * attributes map and registers directory observers. reportAttributesOnFixedInterval must run once
 * before reportAttributesOnChange does anything; after that, reloads and the checkAndUpdate
 * methods compare the rebuilt map with oldAttributes before reporting. Manifest and application
 * attributes stay in per-application maps and are written onto each transaction event by
 * populateManifestAttributes and populateAppAttributes.
 */
package com.ca.agent.attribute.extension.config;

import com.ca.apm.agent.attribute.extension.model.ApplicationAttributeConfiguration;
import com.ca.apm.agent.attribute.extension.model.Configuration;
import com.ca.apm.agent.attribute.extension.model.ExternalFileConfiguration;
import com.ca.apm.agent.attribute.extension.model.InfrastructureConfiguration;
import com.ca.apm.agent.attribute.extension.model.ManifestFileConfiguration;
import com.ca.apm.agent.attribute.extension.model.SentinelFileConfiguration;
import com.ca.apm.agent.attribute.extension.model.StaticAttributeConfiguration;
import com.ca.apm.agent.attribute.extension.services.AttributeDecoratorService;
import com.ca.apm.agent.attribute.extension.util.AttributeDecorationFileChangeListener;
import com.ca.apm.agent.attribute.extension.util.AttributeDecorationReportUtil;
import com.ca.apm.agent.attribute.extension.util.AttributeDecorationUtil;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.spec.server.transactiontrace.TransactionComponentData;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.feedback.Module;
import com.wily.util.resource.IResource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.monitor.FileAlterationMonitor;
import org.apache.commons.io.monitor.FileAlterationObserver;

/**
 * Fields start as concurrent collections, but the setters and initializeConfigFromJsonFile swap in
 * whatever list the caller or the JSON parser supplies, so the concrete list type is not fixed.
 */
public class AttributeDecorationConfiguration {
	protected IModuleFeedbackChannel log = AttributeDecorationUtil.getLogger();
	private static String className = "AttributeDecorationConfiguration";
	/**
	 * Names of system properties to report, matched exactly against System.getProperties names in
	 * addSystemProperties.
	 */
	private List<String> systemPropertiesWhiteList = new CopyOnWriteArrayList<>();
	private List<StaticAttributeConfiguration> staticAttributeConfiguration = new CopyOnWriteArrayList<>();
	/**
	 * Names of environment variables to report, matched exactly and case-sensitively in
	 * addEnvironmentVariables.
	 */
	private List<String> environmentVariablesWhiteList = new CopyOnWriteArrayList<>();
	private List<ExternalFileConfiguration> externalFilesConfiguration = new CopyOnWriteArrayList<>();
	/**
	 * Attribute name to value, rebuilt from every external file on each load; a later file or line
	 * with the same key overwrites the earlier value, and addExternalProperties copies the map
	 * into attributes under the external prefix.
	 */
	private Map<String, String> externalFileAttributeValuesMap = new ConcurrentHashMap<>();
	private List<SentinelFileConfiguration> sfcList = new CopyOnWriteArrayList<>();
	/**
	 * Whether each sentinel file existed when loadSentinelFileConfigurationValues last ran; keyed
	 * by the configuration object, so lookups depend on that type's equality.
	 */
	private Map<SentinelFileConfiguration, Boolean> sfcValueMap = new ConcurrentHashMap<>();
	private List<ApplicationAttributeConfiguration> applicationAttributeConfiguration = new CopyOnWriteArrayList<>();
	private List<ManifestFileConfiguration> manifestAttributeConfiguration = new CopyOnWriteArrayList<>();
	/**
	 * Last-modified time per resolved manifest file, rebuilt on every loadManifestFileAttributes
	 * pass.
	 */
	private Map<File, Long> manifestAttributesModifiedMap = new ConcurrentHashMap<>();
	/**
	 * Main manifest attributes per lowercased application name; several jars for the same name are
	 * merged into one Attributes object.
	 */
	private Map<String, Attributes> manifestAttributes = new ConcurrentHashMap<>();
	/**
	 * Application attribute configurations grouped by lowercased application name, kept in
	 * configuration order.
	 */
	private Map<String, ArrayList<ApplicationAttributeConfiguration>> applicationAttributesValuesMap = new ConcurrentHashMap<>();

	
	// KGlobalAttribute map
	private Map<String, Object> attributes = new ConcurrentHashMap<>();
	/**
	 * Copy of the attributes last reported, compared with attributes by checkAttributesModified;
	 * it holds the same value objects, such as static value lists, as attributes did at that time.
	 */
	private Map<String, Object> oldAttributes = new ConcurrentHashMap<>();
	
	/**
	 * Path of the JSON configuration file, stored with forward slashes by setJsonFileName.
	 */
	private String jsonFileName;
	
	/**
	 * Default prefixes for each attribute source; initializeProperties replaces them from agent
	 * properties, always ending in a dot.
	 */
	private String environmentAttributePrefix = "env.";
	
	private String systemAttributePrefix = "sys.";
	
	protected String externalAttributeFilePrefix = "ext.";
	
	private String staticAttributePrefix = "usr.";
	
	private String sentinelFileAttributePrefix = "sent.";
	
	private static final String EXTERNAL_ATTRIBUTE = "external attribute ";
	
	private String agentHome;
	
	/**
	 * Stays true until reportAttributesOnFixedInterval runs, which keeps reportAttributesOnChange
	 * from reporting before the first full report.
	 */
	private Boolean isFirstInvocation = true;
	
	private static final String DOT = ".";
	
	/**
	 * Poll period of both file monitors in milliseconds: 30000 ms is 30 seconds.
	 */
	private static final long POLLING_INTERVAL = 30000L;
	
	// FileObserver map for these files
	private Map<String, FileAlterationObserver> fileMonitorMap = new ConcurrentHashMap<>();
	
	/**
	 * Monitor for the JSON file's directory, created on demand by
	 * addAttributeDecorationFileMonitorObservers.
	 */
	private FileAlterationMonitor jsonFileMonitor;
	
	private FileAlterationMonitor externalFileMonitor;
	
	/**
	 * Requested monitor state; null counts as off in checkAndStartMonitorService.
	 */
	private Boolean fileMonitorService;
	
	protected static Module sModule = AttributeDecorationUtil.getModule();
	/**
	 * Becomes true once a monitor start succeeds; it guards stop calls and lets
	 * reportAttributesOnChange retry a start when no monitor is running yet.
	 */
	private Boolean fileMonitorServiceStatus = false;
	
	private IAgent fAgent;
	
	protected AttributeDecorationReportUtil attributeReportUtil;
	
	/**
	 * Parameter name prefix for attributes written onto events; application and manifest
	 * attributes add the application prefix after it.
	 */
	public static final String KGLOBAL_ATTRIBUTE_PREFIX = "TTPlugin.globalAttribute.";
	public static final String APPLICATION_ATTRIBUTE_PREFIX = "app.";
	private static final String DEFAULT_WARNING_MESSAGE = " is already present in JsonFile Name.";
	
	/**
	 * Forces the next comparison to count as changed after values were merged into an existing
	 * static value list in place: attributes and oldAttributes hold that same list, so equals
	 * alone would see no difference. It is cleared after a successful report.
	 */
	private AtomicBoolean existingStaticAttributeValuesChanged = new AtomicBoolean(false);
	/**
	 * Deep copy of the static, environment and system lists as read from JSON, untouched by later
	 * bundle merges; the checkAndUpdate methods rebuild the wanted configuration from it.
	 */
	private Configuration  jsonConfigSnapshot;
	
	/**
	 * Returns the live flag object, so callers read or set the same instance this class checks.
	 */
	public AtomicBoolean getExistingValuesChanged() {
		return existingStaticAttributeValuesChanged;
	}
	
	
	//Getters and Setters
	private Configuration jsonConfiguration;
	
	/**
	 * The last parsed JSON configuration, or an empty one when no file was read; its lists are the
	 * very objects now used as the live lists, so bundle merges show up in it too.
	 */
	public Configuration getJsonConfiguration() {
		return jsonConfiguration;
	}
	
	public void setIsFirstInvocation(Boolean isFirstInvocation) {
		this.isFirstInvocation = isFirstInvocation;
	}
	
	/**
	 * Replaces the flag object; anyone holding the old object from getExistingValuesChanged no
	 * longer sees updates.
	 */
	public void setExistingValuesChanged(AtomicBoolean existingValuesChanged) {
		this.existingStaticAttributeValuesChanged = existingValuesChanged;
	}
	
	/**
	 * Resolves agentHome first, since relative external and manifest file names are joined to it
	 * later.
	 */
	public AttributeDecorationConfiguration(IAgent agent) {
		fAgent = agent;
		agentHome = getAbsoluteAgentPath(); 
		attributeReportUtil = new AttributeDecorationReportUtil(agent);
	}
	
	/**
	 * Leaves the agent null: initializeConfigurationFromPropertiesFile then returns at once, and
	 * methods that read agent properties or report cannot be used.
	 */
	public AttributeDecorationConfiguration() {
	}

	public List<ApplicationAttributeConfiguration> getApplicationAttributeConfiguration() {
		return applicationAttributeConfiguration;
	}

	/**
	 * Replaces the list object itself; later add calls write into the supplied list.
	 */
	public void setApplicationAttributeConfiguration(List<ApplicationAttributeConfiguration> applicationAttributeConfiguration) {
		this.applicationAttributeConfiguration = applicationAttributeConfiguration;
	}
	//Add application specific attributes based on application name
		public void addToApplicationConfiguration(ApplicationAttributeConfiguration appConfigObj) {
			// Skips a configuration already present by equals, so a duplicate from bundle
			// properties leaves the earlier entry in place.
			if (Boolean.FALSE.equals(applicationAttributeConfiguration.contains(appConfigObj))) {
				applicationAttributeConfiguration.add(appConfigObj);
			}
		}
	//Manifest file configuration
		public List<ManifestFileConfiguration> getManifestAttributeConfiguration() {
			return manifestAttributeConfiguration;
		}
		public void setManifestAttributeConfiguration(List<ManifestFileConfiguration> manifestAttributeConfiguration) {
			this.manifestAttributeConfiguration = manifestAttributeConfiguration;
		}
		//Add manifest file attribute based on full path of manifest file
		public void addToManifestConfiguration(ManifestFileConfiguration manifestConfigObj) {
			if (Boolean.FALSE.equals(manifestAttributeConfiguration.contains(manifestConfigObj))) {
				manifestAttributeConfiguration.add(manifestConfigObj);
			}
		}
		
		public Map<String, Attributes> getManifestAttributes() {
			return manifestAttributes;
		}

		public void setManifestAttributes(Map<String, Attributes> manifestAttributes) {
			this.manifestAttributes = manifestAttributes;
		}
		
		public Map<String, ArrayList<ApplicationAttributeConfiguration>> getApplicationAttributesValuesMap() {
			return applicationAttributesValuesMap;
		}
		
		public void setApplicationAttributesValuesMap(Map<String, ArrayList<ApplicationAttributeConfiguration>> applicationAttributesValuesMap) {
			this.applicationAttributesValuesMap = applicationAttributesValuesMap;
		}
		
		public void setFileMonitorService(Boolean fileMonitorService) {
			this.fileMonitorService = fileMonitorService;
		}
		
		public Map<SentinelFileConfiguration, Boolean> getSfcValueMap() {
			return sfcValueMap;
		}
		public void setSfcValueMap(Map<SentinelFileConfiguration, Boolean> sfcValueMap) {
			this.sfcValueMap = sfcValueMap;
		}
		public Map<String, String> getExternalFileAttributeValuesMap() {
			return externalFileAttributeValuesMap;
		}
		
		public Map<String, Object> getOldAttributes() {
			return oldAttributes;
		}
		public void setOldAttributes(Map<String, Object> oldAttributes) {
			this.oldAttributes = oldAttributes;
		}
		
	//Environment properties
		public void setEnvironmentVariablesWhiteList(List<String> environmentVariablesWhiteList) {
			this.environmentVariablesWhiteList = environmentVariablesWhiteList;
		}
		//add environment properties to config
		public void addToEnvironmentVariablesWhiteList(String environmentProperty) {
			// Exact, case-sensitive match, so 'PATH' and 'Path' are kept as separate entries.
			if (Boolean.FALSE.equals(environmentVariablesWhiteList.contains(environmentProperty))) {
				environmentVariablesWhiteList.add(environmentProperty);
			}
		}
		//System Properties
		public void setSystemPropertiesWhiteList(List<String> systemPropertiesWhiteList) {
			this.systemPropertiesWhiteList = systemPropertiesWhiteList;
		}
		//Add System properties to config
		public void addToSystemPropertiesWhiteList(String systemProperty) {
			if (Boolean.FALSE.equals(systemPropertiesWhiteList.contains(systemProperty))) {
				systemPropertiesWhiteList.add(systemProperty);
			}
		}
	
		public List<StaticAttributeConfiguration> getStaticAttributeConfiguration() {
			return staticAttributeConfiguration;
		}
		public void setStaticAttributeConfiguration(List<StaticAttributeConfiguration> staticAttributeConfiguration) {
			this.staticAttributeConfiguration = staticAttributeConfiguration;
		}
		
		//Add static properties to config
		public void addToStaticAttributeConfiguration(StaticAttributeConfiguration staticAttributeObj) {
			// An equal configuration already listed has its values merged into it instead of being
			// added again; the existing object keeps its place in the list.
			if (Boolean.TRUE.equals(staticAttributeConfiguration.contains(staticAttributeObj))) {
				int index = staticAttributeConfiguration.indexOf(staticAttributeObj);
				if (index != -1) {
					StaticAttributeConfiguration existingAttrObj = staticAttributeConfiguration.get(index);
					checkStaticConfiguration(existingAttrObj,staticAttributeObj);
				}
			} else {
				staticAttributeConfiguration.add(staticAttributeObj);
			}
		}
		
		private void checkStaticConfiguration(StaticAttributeConfiguration existingAttrObj,
				StaticAttributeConfiguration staticAttributeObj) {
			// An existing attribute with no values is left as is, so nothing is merged into a null
			// or empty list.
			if(existingAttrObj == null || existingAttrObj.getValues() == null || existingAttrObj.getValues().isEmpty()) {
				return;
			}
			// Adds each missing value to the existing list in place, and that list may already be
			// stored in attributes and oldAttributes. Example: existing [a] and new [a, b] give
			// [a, b] and raise the change flag once.
			for (String staticConfigValue : staticAttributeObj.getValues()) {
				if (Boolean.FALSE.equals(existingAttrObj.getValues().contains(staticConfigValue))) {
					existingAttrObj.getValues().add(staticConfigValue);
					checkIfStaticValueConfiguredInJsonFile(existingAttrObj);
				}
			}
			
		}
		
		private void checkIfStaticValueConfiguredInJsonFile(StaticAttributeConfiguration existingAttrObj) {
			// Logs only on the first merge since the last successful report, because the flag
			// stays set until validateChangeAndReportAttribute clears it.
			if (!existingStaticAttributeValuesChanged.get()) {
				existingStaticAttributeValuesChanged.set(true);
				log.info(AttributeDecorationUtil.getModule(),className+":Attribute "+existingAttrObj.getAttributeName() + DEFAULT_WARNING_MESSAGE+
						"Please check if its configured twice");
			}
		}
		
		public List<ExternalFileConfiguration> getExternalFilesConfiguration() {
			return externalFilesConfiguration;
		}
		
		public void setExternalFilesConfiguration(List<ExternalFileConfiguration> externalFilesConfiguration) {
			this.externalFilesConfiguration = externalFilesConfiguration;
		}
		
		
		//add external files to configuration
		public void addToExternalFileConfiguration(ExternalFileConfiguration externalFileObj) {
			if (Boolean.FALSE.equals(externalFilesConfiguration.contains(externalFileObj))) {
				externalFilesConfiguration.add(externalFileObj);
			}
		}
		
		////Add sentinel files to configuration
		public void addToSentinelFileConfig(SentinelFileConfiguration sentinelFileObj) {
			// A new sentinel entry replaces any listed entry with the same file name, compared
			// ignoring case, so the entry added last wins. Example: JSON has /tmp/ready with
			// attribute a and the bundle adds /tmp/ready with attribute b; only the bundle entry
			// remains.
			if(Boolean.FALSE.equals(sfcList.contains(sentinelFileObj))) {
				// Works on a copy because entries are removed while the live list is iterated; the
				// result becomes the new list, a plain ArrayList.
				List<SentinelFileConfiguration> oldValues = new ArrayList<SentinelFileConfiguration>(sfcList);
				for(SentinelFileConfiguration sentinelExistingObj:sfcList) {
					if (Boolean.TRUE.equals(sentinelExistingObj.getFileName().equalsIgnoreCase(sentinelFileObj.getFileName()))) {
						oldValues.remove(sentinelExistingObj);
						log.info(AttributeDecorationUtil.getModule(),className+":"
								   + "Same Sentinel File is configured with diffrent attributes in both Json and Bundle.properties."
								   + "Bundle.properties Sentinel Configuration is taken in to consideration "+"["+sentinelFileObj+"]");
					}
				}
				sfcList = oldValues;
				sfcList.add(sentinelFileObj) ;
			}
		}

		public Map<String, Object> getAttributes() {
			return attributes;
		}

		public List<String> getSystemPropertiesWhiteList() {
			return systemPropertiesWhiteList;
		}

		public List<String> getEnvironmentVariablesWhiteList() {
			return environmentVariablesWhiteList;
		}

		public List<SentinelFileConfiguration> getSfcList() {
			return sfcList;
		}

		public void setSfcList(List<SentinelFileConfiguration> sfcList) {
			this.sfcList = sfcList;
		}
		
		public String getJsonFileName() {
			return jsonFileName;
		}
		
		public void setJsonFileName(String jsonFileName) {
			// Backslashes become forward slashes so the name compares with the normalized path in
			// checkIfChangedFileIsPresentInConfiguration; C:\cfg\a.json becomes C:/cfg/a.json.
			// Null is stored as an empty string.
			this.jsonFileName = jsonFileName != null ? jsonFileName.replace("\\", "/") : "";
		}
		
		public FileAlterationMonitor getJsonFileMonitor() {
			return jsonFileMonitor;
		}

		public void setJsonFileMonitor(FileAlterationMonitor jsonFileMonitor) {
			this.jsonFileMonitor = jsonFileMonitor;
		}

		public FileAlterationMonitor getExternalFileMonitor() {
			return externalFileMonitor;
		}

		public void setExternalFileMonitor(FileAlterationMonitor externalFileMonitor) {
			this.externalFileMonitor = externalFileMonitor;
		}
		
		/**
		 * Uses the directory holding the agent configuration resource as agentHome. If the
		 * resource is missing or not a file the field keeps its current value; any exception sets
		 * it to 'wily'.
		 */
		private String getAbsoluteAgentPath() {
			try {
				IResource profileResource = fAgent.IAgent_getConfigurationResource();
				if (profileResource != null && profileResource.IResource_isFileResource()) {
					File profileDirectory = new File(profileResource.IResource_getLocation()).getParentFile();
					agentHome = profileDirectory.getAbsolutePath() ;
				}
			} catch(Exception e) {
				log.warn(e.getMessage());
				log.debug(e);
				agentHome = "wily";
			} 
			return agentHome;
		}
		
		public void initializeProperties() {
			// Each prefix comes from an agent property with a dot appended; unset or blank values
			// keep the default. Example: a value 'myenv' makes environment attributes 'myenv.'
			// plus the escaped variable name. The property value is used untrimmed.
			String envPrefix = fAgent.IAgent_getIndexedProperties().getProperty("introscope.agent.environment.properties.prefix");
			if (envPrefix != null && !envPrefix.trim().isEmpty()) {
				environmentAttributePrefix = envPrefix + DOT;
			}
			String sysPrefix = fAgent.IAgent_getIndexedProperties().getProperty("introscope.agent.system.properties.prefix");
			if (sysPrefix != null && !sysPrefix.trim().isEmpty()) {
				systemAttributePrefix = sysPrefix + DOT;
			}
			String externalFilePrefix = fAgent.IAgent_getIndexedProperties().getProperty("introscope.agent.externalfile.prefix");
			if (externalFilePrefix != null && !externalFilePrefix.trim().isEmpty()) {
				externalAttributeFilePrefix = externalFilePrefix + DOT;
			}
			String staticAttrPrefix = fAgent.IAgent_getIndexedProperties().getProperty("introscope.agent.static.attributes.prefix");
			if (staticAttrPrefix != null && !staticAttrPrefix.trim().isEmpty()) {
				staticAttributePrefix = staticAttrPrefix + DOT;
			}
			String sentinelPrefix = fAgent.IAgent_getIndexedProperties().getProperty("introscope.agent.sentinelfile.prefix");
			if (sentinelPrefix != null && !sentinelPrefix.trim().isEmpty()) {
				sentinelFileAttributePrefix = sentinelPrefix + DOT;
			}
			initializeConfigFromJsonFile();
		}

		public void initializeConfigFromJsonFile() {
			Reader reader = null;
			
			
			// Both configurations start empty on every call, so without a JSON file the snapshot
			// stays empty and the checkAndUpdate methods see only bundle values.
			Configuration configFromJsonFile = new Configuration(); 
			jsonConfiguration = new Configuration();
			jsonConfigSnapshot = new Configuration();
			try {
				// Without a JSON file name the live lists are not replaced, so entries from an
				// earlier load remain and bundle values are merged on top of them.
				if(!AttributeDecorationUtil.isNullOrEmpty(jsonFileName)) {
					log.debug(AttributeDecorationUtil.getModule(),className+":JSON file name  "+jsonFileName);
					reader = new FileReader(jsonFileName);
					 configFromJsonFile = AttributeDecorationUtil.fromJSON(reader, Configuration.class);
					 jsonConfiguration = configFromJsonFile;
					 log.debug(AttributeDecorationUtil.getModule(),className+ ":Configurations used which are parsed from JsonFile are:  "+configFromJsonFile);
					// The parsed lists become the live lists themselves, so the bundle merges
					// below also change jsonConfiguration.
					setEnvironmentVariablesWhiteList(configFromJsonFile.getEnvironmentProperties());
					setSystemPropertiesWhiteList(configFromJsonFile.getSystemProperties());
					setStaticAttributeConfiguration(configFromJsonFile.getStaticAttributeConfiguration());
					setExternalFilesConfiguration(configFromJsonFile.getExternalFileConfiguration());
					setSfcList(configFromJsonFile.getSentinelFileConfiguration());
					setApplicationAttributeConfiguration(configFromJsonFile.getApplicationConfiguration());
					setManifestAttributeConfiguration(configFromJsonFile.getManifestFileConfiguration());
					// The snapshot is taken before bundle properties are merged, so it holds JSON
					// values only.
					copyJsonConfiguration();
				}
				// Bundle properties are merged only when the JSON step did not throw; a missing
				// JSON file skips them and turns the feature off.
				initializeConfigurationFromPropertiesFile();
			} catch(FileNotFoundException e){
				AttributeDecoratorService.setKEnableFeature(false);
				log.warn(AttributeDecorationUtil.getModule(),className+":"+"Json file doesn't exist , please provide the valid file");
			} catch(Exception e) {
				AttributeDecoratorService.setKEnableFeature(false);
				log.error(AttributeDecorationUtil.getModule(),className+":Error occured while reading the json properties");
				log.debug(e);
			} finally {
				try {
					if (reader != null) {
						reader.close();
					}
				} catch (IOException ignore) {
					//intentionally left blank 
				}
			}
		}
		
		/**
		 * Copies each static value list and the environment and system lists into new lists,
		 * because checkStaticConfiguration later adds bundle values into the shared JSON lists in
		 * place. A null list from the parser throws here and reaches the generic catch in
		 * initializeConfigFromJsonFile.
		 */
		private void copyJsonConfiguration() {
			List<StaticAttributeConfiguration> staticAttrList = new ArrayList<>();
			for(StaticAttributeConfiguration staticAttrObj: jsonConfiguration.getStaticAttributeConfiguration()) {
				StaticAttributeConfiguration staticAttrCopy = new StaticAttributeConfiguration();
				staticAttrCopy.setAttributeName(staticAttrObj.getAttributeName());
				List<String> values = new ArrayList<>();
				values.addAll(staticAttrObj.getValues());
				staticAttrCopy.setValues(values);
				staticAttrList.add(staticAttrCopy);
			}
			jsonConfigSnapshot.setStaticAttributeConfiguration(staticAttrList);
			
			
			jsonConfigSnapshot.setEnvironmentProperties(new ArrayList<String>(jsonConfiguration.getEnvironmentProperties()));
			jsonConfigSnapshot.setSystemProperties(new ArrayList<String>(jsonConfiguration.getSystemProperties()));
			
		}
		
		/**
		 * Merges bundle properties into the live lists, hot properties first and then the
		 * remaining kinds; any exception turns the feature off.
		 */
		private void initializeConfigurationFromPropertiesFile() {
			Configuration configuration = new Configuration();
			try {
			if(fAgent == null){
				return;
			}
			AttributeDecorationConfigFromProperties props = new AttributeDecorationConfigFromProperties (fAgent, this);
			configuration =	props.initialize(fAgent.IAgent_getIndexedProperties());
					log.debug(AttributeDecorationUtil.getModule(),className+":"+ "Configurations from bundle.properties are:  "+configuration);
			initializeHotProperties(configuration);
			initializeAllProperties(configuration);
			}catch(Exception e) {
				AttributeDecoratorService.setKEnableFeature(false);
				log.error(AttributeDecorationUtil.getModule(),className+":Error occured while reading the bundle properties");
				log.debug(e);
			}
		}

		/**
		 * Adds bundle system, environment and static entries to the live lists without duplicates;
		 * a static attribute equal to one already listed gets its values merged.
		 */
		public void initializeHotProperties(Configuration configuration) {
			// initialize System property whitelist
			if(configuration.getSystemProperties() != null) {
				for(String systemProp :configuration.getSystemProperties()) {
					addToSystemPropertiesWhiteList(systemProp);
				}
			}
			if(configuration.getEnvironmentProperties() != null) {
				for(String envProp : configuration.getEnvironmentProperties()) {//initialize Environment property whitelist
					addToEnvironmentVariablesWhiteList(envProp);
				}
			}
			//initialize Static properties
			if(configuration.getStaticAttributeConfiguration() != null) {
				for(StaticAttributeConfiguration staticAttrObj:configuration.getStaticAttributeConfiguration()) {
					addToStaticAttributeConfiguration(staticAttrObj);
				}
			}
			
		}

		/**
		 * Adds external, sentinel, application and manifest entries; sentinel entries replace
		 * listed entries for the same file name, while the other kinds keep the first equal entry.
		 */
		public void initializeAllProperties(Configuration configFromProperties) {
			//initialize external files 
			if(configFromProperties.getExternalFileConfiguration() != null) {
				for(ExternalFileConfiguration externalFileObj: configFromProperties.getExternalFileConfiguration()) {
					addToExternalFileConfiguration(externalFileObj);
				}
			}
			
			if(configFromProperties.getSentinelFileConfiguration() != null) {
				for(SentinelFileConfiguration sentinelFileObj: configFromProperties.getSentinelFileConfiguration()) {
					addToSentinelFileConfig(sentinelFileObj);
				}
			}
			if(configFromProperties.getApplicationConfiguration() != null) {
				for(ApplicationAttributeConfiguration appAttrConfig : configFromProperties.getApplicationConfiguration()) {
					addToApplicationConfiguration(appAttrConfig);
				}
			}
			if(configFromProperties.getManifestFileConfiguration() != null) {
				for(ManifestFileConfiguration manifestConfig: configFromProperties.getManifestFileConfiguration()) {
					addToManifestConfiguration(manifestConfig);
				}
			}
			
		}
		
		/**
		 * Writes each main manifest attribute of the application onto the event. The name must be
		 * non-null; it is lowercased to match the map keys.
		 */
		public void populateManifestAttributes(String appName, TransactionComponentData event)
		{
			if(manifestAttributes !=null){
			Attributes attrib = manifestAttributes.get(appName.toLowerCase());
			
			if(attrib != null){
				// Keys are Attributes.Name objects, whose string form is the header name used for
				// the value lookup.
				Iterator<?> it = attrib.keySet().iterator();
				while(it.hasNext())
				{	
					String attrName = it.next().toString();
					String attrValue = attrib.getValue(attrName);
					setEscapedGlobalParameterValue(event, attrName,attrValue);
				}
			}
			}
		}
		
		private void setEscapedGlobalParameterValue(TransactionComponentData event,String unescapedKey, String unescapedValue)
		{
			// Key and value are both escaped; for a header 'Implementation-Version' the key is
			// 'TTPlugin.globalAttribute.app.' followed by the escaped header name.
			event.setParameterValue(KGLOBAL_ATTRIBUTE_PREFIX + APPLICATION_ATTRIBUTE_PREFIX + AttributeDecorationUtil.escapeString(unescapedKey), AttributeDecorationUtil.escapeString(unescapedValue));
		}
		
		public void populateAppAttributes(String appName, TransactionComponentData event)
		{
			// A name with no configurations yields null, which noticeEventInternal treats as
			// nothing to add.
			ArrayList<ApplicationAttributeConfiguration> appAttribConfigs = applicationAttributesValuesMap.get(appName.toLowerCase());
			noticeEventInternal(event, appAttribConfigs);
		}
			
		/**
		 * Writes every attribute of each configuration in list order, skipping entries with a null
		 * or empty key or value. Manifest and application attributes share the 'app.' prefix, so
		 * both can target the same parameter name.
		 */
		private void noticeEventInternal(TransactionComponentData event, ArrayList<ApplicationAttributeConfiguration> appAttribConfigs)
		{
			if(appAttribConfigs != null)
			{
				for (ApplicationAttributeConfiguration appAttribConfig : appAttribConfigs)
				{
					for(Entry<String, String> entry : appAttribConfig.getAttributes().entrySet())
					{
						String key = entry.getKey();
						String value = entry.getValue();
						if (!AttributeDecorationUtil.isNullOrEmpty(key) && !AttributeDecorationUtil.isNullOrEmpty(value))
						{
							setEscapedGlobalParameterValue(event, key, value);
						}
					}
				}
			}
		}

		/**
		 * True when any of the environment, system, static, external-file or sentinel lists has
		 * entries; each of those lists must be non-null. Application and manifest lists do not
		 * affect the result.
		 */
		public boolean validateIfNonEmptyConfigurationExist(Configuration configuration) {
			if(!configuration.getEnvironmentProperties().isEmpty() ) {
				return true;
			}
			
			if(!configuration.getSystemProperties().isEmpty()) {
				return true;
			}
			if(!configuration.getStaticAttributeConfiguration().isEmpty()) {
				return true;
			}
			if(!configuration.getExternalFileConfiguration().isEmpty()) {
				return true;
			}
			if(!configuration.getSentinelFileConfiguration().isEmpty()) {
				return true;
			}
			checkConfigurationList(configuration.getInfrastructureConfiguration());
			return false;
		}

		private Boolean checkConfigurationList(List<InfrastructureConfiguration> config) {
			return !config.isEmpty();
		}
		// Adding configuration
		public void loadAndUpdateConfiguration() {
			//External file attributes
			loadExternalFileAttributeValues();
			//Sentinel file attributes
			loadSentinelFileConfigurationValues();
			//loading manifest file attributes
			loadManifestFileAttributes();
			//loading application attributes
			loadApplicationAttributes();
			//Add system,environment,static
			addSystemProperties();
			// The load steps above fill side maps that the add steps read: addExternalProperties
			// needs the values map from loadExternalFileAttributeValues and addSentinelProperties
			// needs the existence map, so loads must come first. Attributes is not cleared here;
			// reportAttributesOnChange clears it before calling.
			addEnvironmentVariables();
			addStaticProperties();
			//Other external file attributes
			addExternalProperties();
			//Add sentinel properties
			addSentinelProperties();
			//Adding attributemonitoring for json,external file
			addAttributeDecorationFileMonitorObservers();
		}
		
		/**
		 * Rebuilds the external values map from scratch, so values from removed files or lines
		 * leave the map. Relative names resolve against agentHome; missing files are logged and
		 * skipped.
		 */
		public void loadExternalFileAttributeValues() {
			getExternalFileAttributeValuesMap().clear();
			
			BufferedReader br = null;
			for (ExternalFileConfiguration efConfiguration : getExternalFilesConfiguration()) {
				if (efConfiguration == null || efConfiguration.getFileName() == null || efConfiguration.getFileName().isEmpty()) {
					continue;
				}
				File efFile = resolveExternalFile(efConfiguration.getFileName());
				if (!efFile.exists()) {
					log.warn(AttributeDecorationUtil.getModule(),"External File Not Found "+ efConfiguration.getFileName());
					continue;
				}
				// The null reader is only a placeholder; checkAndLoadExternalFiles opens and
				// closes its own.
				checkAndLoadExternalFiles(efConfiguration,br,efFile);
			}
		}

		/**
		 * Records for each sentinel entry whether its file exists now, storing false on any
		 * exception. The name is not joined to agentHome, so a relative name resolves against the
		 * process working directory.
		 */
		private void loadSentinelFileConfigurationValues() {
			getSfcValueMap().clear();
			for (SentinelFileConfiguration sentinelFileConfiguration : getSfcList()) {
				try {
					if (sentinelFileConfiguration == null ||
							sentinelFileConfiguration.getFileName() == null ||
							sentinelFileConfiguration.getFileName().isEmpty()) {
						continue;
					}
					getSfcValueMap().put(sentinelFileConfiguration, checkSentinelFileConfig(sentinelFileConfiguration));
				} catch (Exception outerException) {
					getSfcValueMap().put(sentinelFileConfiguration, false);
				} 			
			} 
		}
		
		/**
		 * Relative manifest paths are joined to agentHome, and each existing file is read through
		 * onChangeManifestFile under the lowercased application name of its entry.
		 */
		public void loadManifestFileAttributes() {
			// The map is cleared at the start, so a stored time is found only when an earlier
			// entry in this same pass named the same file. That repeated file is then skipped if
			// its time is unchanged. The manifest attributes are rebuilt too, so those of a jar
			// deleted or no longer configured are dropped.
			manifestAttributesModifiedMap.clear();
			manifestAttributes.clear();
			Map<File, String> checkedFiles = new HashMap<File, String>();
			for (ManifestFileConfiguration manifestConfiguration : manifestAttributeConfiguration) {
				if (manifestConfiguration == null || manifestConfiguration.getFileName() == null || manifestConfiguration.getFileName().isEmpty()) {
					continue;
				} 
				File manifestFile = new File(manifestConfiguration.getFileName());
				if(!manifestFile.isAbsolute()) {
					manifestFile = new File(agentHome + File.separator+ manifestFile);
				}
				if (!manifestFile.exists()) {
					AttributeDecorationUtil.getLogger().info(sModule,"Manifest File Configuration not found "+	manifestFile);
					continue;
				}
				Long current = manifestAttributesModifiedMap.get(manifestFile);
				// The application name must not be null. It is lower-cased to match the lookup in
				// populateManifestAttributes.
				checkedFiles.put(manifestFile, manifestConfiguration.getApplicationName().toLowerCase());
				if (current != null) {
					// The boxed Long is unboxed for this comparison, so equal times match by
					// value.
					if (current == manifestFile.lastModified()) {
						continue;
					}
				}
				manifestAttributesModifiedMap.put(manifestFile, manifestFile.lastModified());
				onChangeManifestFile(manifestConfiguration.getApplicationName().toLowerCase(), manifestFile);
			}
			checkForDeletedFiles(checkedFiles);
		}
		
		private void checkForDeletedFiles(Map<File, String> checkedFiles) {
			Set<File> ref = new HashSet<File>(manifestAttributesModifiedMap.keySet());
			ref.removeAll(checkedFiles.keySet()); 
			for (Iterator<File> iterator = ref.iterator(); iterator.hasNext();) {
				File deletedFile = iterator.next();
				onChangeManifestFile(checkedFiles.get(deletedFile), deletedFile);
				manifestAttributesModifiedMap.remove(deletedFile);
			}
		}

		/**
		 * Reads a jar's main manifest attributes into manifestAttributes. If another jar for the
		 * same application was read earlier in the pass, its headers are merged in place and this
		 * jar wins on shared names. A file that no longer exists removes the application's entry;
		 * read errors, such as a file that is not a jar, are only logged at debug level.
		 */
		private void onChangeManifestFile(String appName, File file) {
			JarFile jarfile = null;
			try {
	          if(file.exists()){
	        	  jarfile = new JarFile(file.getAbsolutePath());
	      		  if (jarfile.getManifest() != null) {
	      			 Manifest manifest=jarfile.getManifest();
	      			 Attributes attrs = manifest.getMainAttributes();
	      			 Attributes existingAttrs =  manifestAttributes.get(appName);
	      			 if(existingAttrs == null){
	      				 manifestAttributes.put(appName,attrs);
	      			 } else {
	      				 existingAttrs.putAll(attrs); 
	      			 }	      			 
	      		  }
	          }
	          else {
	        	   manifestAttributes.remove(appName);
	          }
			}catch (Exception e) {
				log.debug(e);
			} finally {
				// The jar is closed on every path, including after a failed read.
				if (jarfile != null) {
					try {
						jarfile.close();
					} catch (IOException ignore) {
						log.debug(ignore);
					}
				}
			}
		}

		/**
		 * Groups configurations by lowercased application name, appending to any list built
		 * earlier in this pass; entries with a null name are skipped. Example: entries for 'Shop'
		 * and 'shop' both land in the list under 'shop', in configuration order.
		 */
		public void loadApplicationAttributes() {
			applicationAttributesValuesMap.clear();
			for (ApplicationAttributeConfiguration applicationAttribConfiguration : applicationAttributeConfiguration) {
				if(applicationAttribConfiguration == null || applicationAttribConfiguration.getApplicationName() == null) {
					continue;
				}
				ArrayList<ApplicationAttributeConfiguration> applicationAttributesConfigs = applicationAttributesValuesMap.get(applicationAttribConfiguration.getApplicationName().toLowerCase());
				if(applicationAttributesConfigs == null)
				{
					applicationAttributesConfigs = new ArrayList<ApplicationAttributeConfiguration>();
				}
				applicationAttributesConfigs.add(applicationAttribConfiguration);
				if (applicationAttributesValuesMap.containsKey(applicationAttribConfiguration.getApplicationName()))  {
					log.info(AttributeDecorationUtil.getModule(), className+":App Name with different attributes "+ applicationAttribConfiguration.getApplicationName() +
							DEFAULT_WARNING_MESSAGE+"Bundle.Properties Application Configuration Properties will be taken in to consideration.");
				}
				applicationAttributesValuesMap.put(applicationAttribConfiguration.getApplicationName().toLowerCase(),applicationAttributesConfigs);
			}
		}

		/**
		 * Copies every external value into attributes as the external prefix plus the escaped
		 * name; with a per-file prefix 'cfg' and a line 'host=a', the attribute is 'ext.' plus
		 * escaped 'cfg.host', with value 'a'.
		 */
		private void addExternalProperties() {
			for (Entry<String,String> entry  : getExternalFileAttributeValuesMap().entrySet()) {
				getAttributes().put(externalAttributeFilePrefix + AttributeDecorationUtil.escapeString(entry.getKey()), getExternalFileAttributeValuesMap().get(entry.getKey()));
			}
		}

		/**
		 * Reads the existence map from loadSentinelFileConfigurationValues and skips entries
		 * absent from it. An existing file sets valueIfFound; otherwise valueIfNotFound is set
		 * only if setValueIfNotFound parses as true ignoring case, so 'TRUE' counts but 'yes' does
		 * not. The attribute name is not escaped.
		 */
		public void addSentinelProperties() {
			for (SentinelFileConfiguration sentinelFileConfiguration : getSfcList()) {
				if (sentinelFileConfiguration == null || !getSfcValueMap().containsKey(sentinelFileConfiguration)) {
					continue;
				}
				if(getSfcValueMap().get(sentinelFileConfiguration).equals(Boolean.TRUE)) {
					getAttributes().put(sentinelFileAttributePrefix +sentinelFileConfiguration.getAttributeName(), sentinelFileConfiguration.getValueIfFound());		
				} else {
					// If the file is not present, and setValueIfNotFound=true, set valueIfNotFound
					if (Boolean.parseBoolean(sentinelFileConfiguration.getSetValueIfNotFound())) {
						getAttributes().put(sentinelFileAttributePrefix +
								sentinelFileConfiguration.getAttributeName(), sentinelFileConfiguration.getValueIfNotFound());
					}
				}
			}
		}

		/**
		 * Walks the real environment and keeps whitelisted names; whitelisted names that are not
		 * set produce nothing and are not logged. Names are escaped, values stored as they are,
		 * and blank values are logged instead of stored.
		 */
		public void addEnvironmentVariables() {
			Map<String, String> environment = System.getenv();
			if(environment == null) {
				return ;
			}
			
			for (Entry<String,String> envEntry : environment.entrySet() ) {
				if (getEnvironmentVariablesWhiteList().contains(envEntry.getKey())) {
					String  val = environment.get(envEntry.getKey());

					if (val != null && val.trim().length() > 0) {
						getAttributes().put(environmentAttributePrefix + AttributeDecorationUtil.escapeString(envEntry.getKey()), val);
					} else {
						log.info(sModule,className+":Environment property "+envEntry.getKey()+" not found");
					}
				}
			}
		}
		
		/**
		 * Only string-valued properties are seen, and a whitelisted name with no property is
		 * skipped silently.
		 */
		public void addSystemProperties() {
			Properties properties = System.getProperties();		
			if(properties == null) {
				return ;
			}
			for (String propertyKey : properties.stringPropertyNames()) {
				if (getSystemPropertiesWhiteList().contains(propertyKey) ) {
					String val= properties.getProperty(propertyKey);
					if (val != null) {
						getAttributes().put(systemAttributePrefix + AttributeDecorationUtil.escapeString(propertyKey), val);
					} else {
						log.info(sModule,className+":System property "+propertyKey +" not found");
					}
				}
			}
		}

		/**
		 * Stores each configuration's value list object itself, so attributes, oldAttributes and
		 * the configuration share it; in-place changes therefore need the change flag, and value
		 * removal builds a new list. Entries with a null or empty name are skipped.
		 */
		public void addStaticProperties() {
			for (StaticAttributeConfiguration sConfiguration : getStaticAttributeConfiguration()) {
				if (sConfiguration == null || sConfiguration.getAttributeName() == null || sConfiguration.getAttributeName().isEmpty()) {
					continue;
				}
				String var = staticAttributePrefix + AttributeDecorationUtil.escapeString(sConfiguration.getAttributeName()); 
				getAttributes().put(var, sConfiguration.getValues());
			}
		}
		
		/**
		 * Watches the directory of the JSON file and of each existing external file, at most one
		 * observer per directory across both monitors, then removes observers whose directory is
		 * no longer wanted. Failures are logged at debug level.
		 */
		private void addAttributeDecorationFileMonitorObservers() {
			AttributeDecorationFileChangeListener fileChangeListener = new AttributeDecorationFileChangeListener(this);
			Set<String> fileDirectoryPathList = new HashSet<>();
			try {
				if (!AttributeDecorationUtil.isNullOrEmpty(jsonFileName)){
					File fileName = new File(jsonFileName);
					String directory = fileName.getAbsoluteFile().getParent();
					//Making sure sure observers are not added to root directory
					if(Boolean.TRUE.equals(checkIfParentIsARootDirectory(directory))) {
						// Returning here also skips the external-file observers and the cleanup
						// below.
						return;
					}
					fileDirectoryPathList.add(directory);
					// fileMonitorMap is shared with the external monitor, so a directory already
					// watched by either monitor gets no second observer.
					if (!fileMonitorMap.containsKey(directory)) {
						AttributeDecorationUtil.logDebug(sModule,className+":Adding Json File Directory Path Observer for:"+directory);
						// only if observer doesnt exist for the directory, one is created.
						FileAlterationObserver jsonDirectoryPathObserver = new FileAlterationObserver(directory);
						jsonDirectoryPathObserver.addListener(fileChangeListener);
						if( jsonFileMonitor == null) {
							jsonFileMonitor = new FileAlterationMonitor(POLLING_INTERVAL);
						}
						jsonFileMonitor.addObserver(jsonDirectoryPathObserver);
						fileMonitorMap.put(directory, jsonDirectoryPathObserver);
					} else {
						AttributeDecorationUtil.logDebug(sModule,className+"Observer already present for directory path:"+directory);
					}
					// At this point the set holds only the JSON directory, so every other observer
					// is dropped from the JSON monitor.
					checkAndRemoveIfObserverPresent(jsonFileMonitor,fileDirectoryPathList);
				}
				// The same set is passed on, so the external cleanup keeps the JSON directory as
				// well.
				addExternalFileObservers(fileDirectoryPathList,fileChangeListener);
			} catch(Exception ex) {
				log.debug(sModule,className+":Failed to add FileObserver to Attribute Decoration Monitor"+ ex.getMessage());
			}
		}
		
		//Reload all the configuration(json properties,bundle properties) on change of any these file
		public void checkIfChangedFileIsPresentInConfiguration(File fileChanged) {
			// Normalizes slashes like setJsonFileName and compares ignoring case; since the
			// changed path is absolute, matching the JSON file needs jsonFileName to be absolute
			// too.
			String fileChangedName = fileChanged.getAbsolutePath();
			fileChangedName = fileChangedName.replace("\\", "/");
			Boolean reloadConfig = false;
			//To check if the changed file is json file 
			if(fileChangedName != null && fileChangedName.equalsIgnoreCase(jsonFileName)) {
				AttributeDecorationUtil.logDebug(sModule,className+":File which is changed is same as JsonFile...reloading the configuration");
				reloadConfig = true;
			} 
			
			//If the changed file is the json file, no need to check for external file configuration
			if(Boolean.FALSE.equals(reloadConfig)) {
				for(ExternalFileConfiguration extConfig: getExternalFilesConfiguration()) {
					// Relative names resolve against agentHome, as when the file is loaded.
					if(resolveExternalFile(extConfig.getFileName()).getAbsolutePath().replace("\\", "/").equalsIgnoreCase(fileChangedName)) {
						AttributeDecorationUtil.logDebug(sModule,className+":File which is changed is present in External Files Configuration :"+fileChanged.getName());
						reloadConfig = true;
						break;
					} 
				}
			}
			// check if file changed by the user is not same as existing configuration.Then no need to refresh the configuration.
			//Check json file and external file configuration
			if(Boolean.TRUE.equals(reloadConfig)) {
				// Any match reloads everything, not only the changed source.
				reportAttributesOnChange();
			} else {
				AttributeDecorationUtil.logDebug(sModule,className+":File changed is not part of existing configuration.Not reporting any change.");
			}
		}
			
		/**
		 * Starts or stops both monitors from the single fileMonitorService flag.
		 */
		public void checkAndStartMonitorService() {
			if (Boolean.TRUE.equals(fileMonitorService)) {
				AttributeDecorationUtil.logDebug(sModule,className+":Starting File Monitor Service for directories:"+fileMonitorMap);	
			} else {
				AttributeDecorationUtil.logDebug(sModule,className+":Stopping File Monitor Service for directories:"+fileMonitorMap);
			}
			startOrStopMonitorService(jsonFileMonitor);
			startOrStopMonitorService(externalFileMonitor);
			// Cleared only after both monitors were stopped, as the one flag covers both.
			if (!Boolean.TRUE.equals(fileMonitorService)) {
				fileMonitorServiceStatus = false;
			}
		}
		
		/**
		 * commons-io throws IllegalStateException when starting a running monitor or stopping one
		 * that is not running; the status flag guards stop, and the catch logs the rest at debug
		 * level.
		 */
		private void startOrStopMonitorService(FileAlterationMonitor service) {
			try {
				if(service != null) {
					if (Boolean.TRUE.equals(fileMonitorService)) {
						service.start();
						fileMonitorServiceStatus = true;
					} else if (fileMonitorServiceStatus) {	
							service.stop();
					}
				}
			}  catch (Exception e) {
				    log.debug(sModule,className+":Attribute Extension File Monitor Service error");
				    log.debug(e);
			 }
		}
		
		/**
		 * Does nothing until reportAttributesOnFixedInterval has run once. After that it rebuilds
		 * the attributes from both configuration sources and reports only if they differ from the
		 * last reported set.
		 */
		public void reportAttributesOnChange() {
			if (Boolean.FALSE.equals(isFirstInvocation)) {
				log.debug(AttributeDecorationUtil.getModule(),"Reload the configuration");
				// Cleared first so attributes from sources that were removed disappear before the
				// reload rebuilds the map.
				getAttributes().clear();
				initializeConfigFromJsonFile();
				loadAndUpdateConfiguration();
				//Starting Monitor Service whe json file not found at time of initialization.Starts the service when file is present
				if(Boolean.FALSE.equals(fileMonitorServiceStatus)) {
					checkAndStartMonitorService();
				}
				validateChangeAndReportAttribute();
			}
		}

		/**
		 * Copies attributes into oldAttributes before reporting, and clears the change flag only
		 * if the report did not throw.
		 */
		void validateChangeAndReportAttribute() {
			if (checkAttributesModified(getOldAttributes(),getAttributes())) {
				getOldAttributes().clear();
				getOldAttributes().putAll(getAttributes());
				AttributeDecorationUtil.logDebug(sModule,"Reporting the new Attributes");
				try {
					attributeReportUtil.reportAttributes(getAttributes());
					existingStaticAttributeValuesChanged.set(false);
				} catch(IOException e) {
					log.debug(e);
				}
			} else {
				AttributeDecorationUtil.logDebug(sModule,className+":There are no changes in json file content");
			}
		}
		
		/**
		 * Changed when the sizes differ, the flag is set, or any old name maps to an unequal or
		 * missing new value. Example: old {usr.a=[x]} and new {usr.b=[x]} have equal sizes, but
		 * the lookup of usr.a gives null, so it counts as changed. Lists compare by contents.
		 */
		private boolean checkAttributesModified(Map<String,Object> oldAttributes,Map<String,Object> attributes) {
			if( oldAttributes.size() != attributes.size() || Boolean.TRUE.equals(existingStaticAttributeValuesChanged.get()) ) {
				return true;
			}
				Set<String> attributeNames = oldAttributes.keySet();
				for ( String attributeName: attributeNames) {
					if (!oldAttributes.get(attributeName).equals(attributes.get(attributeName))) {
					 return true;
					 }
				}
			return false;
		}

		/**
		 * Marks the first invocation done, which enables reportAttributesOnChange, then reports a
		 * non-empty map and stores it as the baseline; an empty map is neither reported nor
		 * stored.
		 */
		public void reportAttributesOnFixedInterval() {
			try {
			isFirstInvocation = false;
			if(Boolean.FALSE.equals(getAttributes().isEmpty())) {
				attributeReportUtil.reportAttributes(getAttributes());
				getOldAttributes().clear();
				getOldAttributes().putAll(getAttributes());
			}	else {
				AttributeDecorationUtil.logDebug(sModule, "No Attributes are available for sending data to EM");
			}
			} catch(IOException e) {
				log.debug(className+":"+e);
			}
		}
		
		/**
		 * A directory whose File has no parent, such as '/', counts as root; a null path does not.
		 */
		private Boolean checkIfParentIsARootDirectory(String directoryPath) {
			Boolean rootDir = false;
			if(directoryPath != null) {
				File directory = new File(directoryPath);
				if(directory.getParent() == null) {
					// no need to add file monitoring from root directories which are present in linux.As it takes a lot of time to scan and add 
					//monitoring for those directories.So add json and external files in non-root directories to avoid that.
					AttributeDecorationUtil.logDebug(sModule,className+""
							+ "Json/External File is present in Root directory "+directoryPath+ 
							" File moniroting is not added for this directory as monitoring root directories takes time."
							+ "Please add json/external file in some other directory inside "+directoryPath+ " and restart the process");
					rootDir = true;
				}
			}
			return rootDir;
		}
		
		/**
		 * Adds observers only for external files that exist now and whose directory is not a root;
		 * a file created later gets no observer until this runs again.
		 */
		private void addExternalFileObservers(Set<String> fileDirectoryPathList, AttributeDecorationFileChangeListener fileChangeListener) {
			for(ExternalFileConfiguration efConfiguration: getExternalFilesConfiguration()) {
				File externalFile = resolveExternalFile(efConfiguration.getFileName());
				if (externalFile.exists()) {
					// add only if file exists. 
					String externalFiledir = externalFile.getParent();
					//Making sure files directory is not a root directory
					if(Boolean.TRUE.equals(checkIfParentIsARootDirectory(externalFiledir))) {
						continue;
					}
					fileDirectoryPathList.add(externalFiledir);
					//only if observer is not present for an directory, observer need to added
					if (!fileMonitorMap.containsKey(externalFiledir)) {
						AttributeDecorationUtil.logDebug(sModule,className+":Adding external file observer for:"+externalFiledir);
						FileAlterationObserver externalFilePathDirObserver = new FileAlterationObserver(externalFiledir);
						externalFilePathDirObserver.addListener(fileChangeListener);
						if(externalFileMonitor == null) {
							externalFileMonitor = new FileAlterationMonitor(POLLING_INTERVAL);
						}
						externalFileMonitor.addObserver(externalFilePathDirObserver);
						fileMonitorMap.put(externalFiledir, externalFilePathDirObserver);
					}
				}
			}
			checkAndRemoveIfObserverPresent(externalFileMonitor, fileDirectoryPathList);
		}

		/**
		 * Keeps only observers whose canonical directory path is in the wanted set, removing the
		 * rest from both the monitor and fileMonitorMap.
		 */
		private void checkAndRemoveIfObserverPresent(FileAlterationMonitor fileMonitor, Set<String> fileDirectoryPathList) {
			try {
				if(fileMonitor != null) {
					for(FileAlterationObserver observer : fileMonitor.getObservers() ) {
						//Remove the observer if there is no external file present in that directory which observer is monitoring
						if(Boolean.FALSE.equals(fileDirectoryPathList.contains(observer.getDirectory().getCanonicalPath()))) {
							log.info(AttributeDecorationUtil.getModule(),className+":File Directory for the observer which is removed is:"+observer.getDirectory().getCanonicalPath());
							fileMonitor.removeObserver(observer);
							fileMonitorMap.remove(observer.getDirectory().getCanonicalPath());
						}
					}
				}
			}catch(Exception ex) {
				log.info(sModule,className+":Failed to remove fileObserver"+ ex.getMessage());
			}
		}
		
		/**
		 * Files whose extension is exactly 'json', case-sensitive, are read as a JSON map; others
		 * are read line by line, with '=' as the delimiter when the configured one is empty. Any
		 * exception, including a null delimiter, is logged at debug level and only lines read
		 * before it count.
		 */
		private void checkAndLoadExternalFiles(ExternalFileConfiguration efConfiguration, BufferedReader br, File efFile) {
			try {
				String fileExtension = FilenameUtils.getExtension(efConfiguration.getFileName());
				if(fileExtension != null && fileExtension.equals("json") ) {
					loadExternalAttributeValuesFromJsonFile(efFile.getPath());
				} else {
				br = new BufferedReader(new FileReader(efFile));
				if (efConfiguration.getDelimiter().isEmpty()) {
					efConfiguration.setDelimiter("=");
				}
				loadExternalAttributeValues(br, efConfiguration);
				}
			} catch (Exception e) {
				log.debug(sModule,className+":Error processing external file: " + efConfiguration.getFileName(), e);
			} finally {
				// The parameter now refers to the reader opened above, so that reader is closed
				// here.
				closeBufferReader(br);
			}
		}
		
		private void closeBufferReader(BufferedReader br) {
			if (br != null) {
				try {
					br.close();
				} catch (Exception e) {
					log.debug(sModule,className+":Error processing external file,unable to close the buffer reader: ",e);
				}
			}
		}
		
		/**
		 * Copies every pair from the JSON file into the values map; neither the per-file prefix
		 * nor the affix filters apply to JSON files.
		 */
		private void loadExternalAttributeValuesFromJsonFile(String externalJsonFile) {
			Map<String, String> jsonMap = AttributeDecorationUtil.readJsonFile(externalJsonFile);
			if(jsonMap == null || Boolean.TRUE.equals(jsonMap.isEmpty())) {
				return;
			}
			for(Entry<String,String> entry: jsonMap.entrySet()) {
				getExternalFileAttributeValuesMap().put(entry.getKey(), entry.getValue());
			}
		}
		
		/**
		 * Reads while the reader reports data ready, trimming each line and skipping blank lines
		 * and lines starting with ';'. The name is everything before the first delimiter, the
		 * value everything after it, neither trimmed further. Example with '=': 'a = b=c' gives
		 * name 'a ' and value ' b=c'.
		 */
		private void loadExternalAttributeValues(BufferedReader br, ExternalFileConfiguration efConfiguration) throws IOException {
			while (br.ready()) {
				String attributeLine = br.readLine().trim();
				if(attributeLine.length() > 0 && !(attributeLine.startsWith(";"))) {
					if( attributeLine.contains(efConfiguration.getDelimiter()) ) {
						String attributeName = attributeLine.substring(0, attributeLine.indexOf(efConfiguration.getDelimiter()));
						String attributeValue = attributeLine.substring(attributeLine.indexOf(efConfiguration.getDelimiter()) + efConfiguration.getDelimiter().length());
						//Require to check if attribute is present in include or exclude affix
						if(Boolean.TRUE.equals(checkAttributeAffix(efConfiguration.getIncludePrefix(),attributeName,"includeprefix")) ||
								Boolean.TRUE.equals(checkAttributeAffix(efConfiguration.getExcludePrefix(),attributeName,"excludeprefix")) || 
								Boolean.TRUE.equals(checkAttributeAffix(efConfiguration.getIncludeSuffix(),attributeName,"includesuffix")) || 
								Boolean.TRUE.equals(checkAttributeAffix(efConfiguration.getExcludeSuffix(),attributeName,"excludesuffix"))) {
							// A line is dropped as soon as any of the four filters rejects its
							// name.
							continue;
						} else {
							updateExternalFileConfig(efConfiguration, attributeName, attributeValue);
						}
					}
				}
			}
		}

		/**
		 * Returns true when the name is rejected: an include filter rejects names that do not
		 * start or end with it, an exclude filter rejects names that do. A null or blank filter
		 * rejects nothing. Example: includePrefix 'app' rejects 'db.url' and keeps 'app.url'.
		 */
		private Boolean checkAttributeAffix(String attributeFilter, String attributeName, String attributeAffix) {
			Boolean checkAttributesAffix = false;
			if(attributeFilter != null && attributeFilter.trim().length() > 0 && attributeAffix.contains("prefix")) {
				if( (attributeAffix.contains("include") && !attributeName.startsWith(attributeFilter)  ) || (attributeAffix.contains("exclude") && attributeName.startsWith(attributeFilter ) ) ) {
					checkAttributesAffix = true;
				}
			} else if (attributeFilter != null && attributeFilter.trim().length() > 0 && attributeAffix.contains("suffix") ) {
				if( (attributeAffix.contains("include") && !attributeName.endsWith(attributeFilter)  ) || (attributeAffix.contains("exclude") && attributeName.endsWith(attributeFilter) ) ) {
					checkAttributesAffix = true;
				}
			}
			if(Boolean.TRUE.equals(checkAttributesAffix)) {
				AttributeDecorationUtil.logDebug(sModule, EXTERNAL_ATTRIBUTE+ attributeName +" attribute matches "+attributeAffix);
			}
			return checkAttributesAffix;
		}
		
		/**
		 * With a non-blank per-file prefix the key is prefix, dot, name, such as 'cfg.host';
		 * otherwise the bare name is used.
		 */
		private void updateExternalFileConfig(ExternalFileConfiguration efConfiguration, String attributeName, String attributeValue) {
			if(getExternalFileAttributeValuesMap().containsKey(efConfiguration.getFileName())) {
				log.info(AttributeDecorationUtil.getModule(), className+":ExternalFile "+ efConfiguration.getFileName() + DEFAULT_WARNING_MESSAGE + 
						"Bundle.Properties External file Properties will be taken in to consideration.");
			}
			if(efConfiguration.getPrefix() != null && efConfiguration.getPrefix().trim().length() > 0){
				getExternalFileAttributeValuesMap().put(efConfiguration.getPrefix() + DOT + attributeName , attributeValue );
			} else if(efConfiguration.getPrefix() == null || efConfiguration.getPrefix().trim().length() == 0){
				getExternalFileAttributeValuesMap().put(attributeName ,attributeValue);
			}
		}
		
		/**
		 * Relative names are joined to agentHome when it is known; otherwise the File stays
		 * relative to the working directory.
		 */
		private File resolveExternalFile(String fileName) {
			File externalFile = new File(fileName);
			if (!externalFile.isAbsolute() && agentHome != null) {
				externalFile = new File(agentHome + File.separator + fileName);
			}
			return externalFile;
		}
		
		/**
		 * Checks the name as given, without joining it to agentHome.
		 */
		boolean checkSentinelFileConfig(SentinelFileConfiguration sentinelFileConfiguration) {
			return new File(sentinelFileConfiguration.getFileName()).exists();
		}
		
		/**
		 * Applies a new bundle system property list: new names are whitelisted, and the wanted set
		 * is the JSON snapshot plus the bundle configuration. A name is dropped only when its
		 * attribute is present and it is not wanted. Example: snapshot [java.version], bundle
		 * [user.dir]; a reported os.name leaves the list and attributes. The map is then refreshed
		 * and reported if it differs.
		 */
		public void checkAndUpdateSystemProperties(List<String> systemPropList, Configuration bundlePropconfig) {
			for(String  sysProp: systemPropList) {
				addToSystemPropertiesWhiteList(sysProp);
			}
			List<String> allSystemProperties = new ArrayList<>();
			if(!jsonConfigSnapshot.getSystemProperties().isEmpty()) {
				for(String sys: jsonConfigSnapshot.getSystemProperties()) {
					allSystemProperties.add(sys);
				}
			}
			for(String sys: bundlePropconfig.getSystemProperties()) {
				allSystemProperties.add(sys);
			}
			List<String> oldValues = new ArrayList<String>(getSystemPropertiesWhiteList());
			for(String sys:oldValues) {
				String sysKey = AttributeDecorationUtil.escapeString(systemAttributePrefix + sys);
				if(Boolean.TRUE.equals( getAttributes().containsKey(sysKey) ) && Boolean.FALSE.equals(allSystemProperties.contains(sys)) ) {
					getSystemPropertiesWhiteList().remove(sys);
					log.info(AttributeDecorationUtil.getModule(),className+":Removing System Property "+sys+" from System Configuration as it has been Changed."
							+"New Configuration is "+allSystemProperties);
					if(getAttributes().containsKey( AttributeDecorationUtil.escapeString(sysKey) ) ) {
						getAttributes().remove( AttributeDecorationUtil.escapeString(sysKey) );
					}
				}
			}
			addSystemProperties();
			validateChangeAndReportAttribute();
		}

		

		/**
		 * Same steps as checkAndUpdateSystemProperties for environment variables, except that the
		 * wanted list skips duplicates.
		 */
		public void checkAndUpdateEnvironmentProperties(List<String> envPropList, Configuration bundlePropconfig) {
			for(String envProp : envPropList) {
				addToEnvironmentVariablesWhiteList(envProp);
			}
			List<String> allEnvironmentProperties = new ArrayList<>();
			if(!jsonConfigSnapshot.getEnvironmentProperties().isEmpty()) {
				for(String env: jsonConfigSnapshot.getEnvironmentProperties()) {
					allEnvironmentProperties.add(env);
				}
			}
			for(String env: bundlePropconfig.getEnvironmentProperties()) {
				if (Boolean.FALSE.equals(allEnvironmentProperties.contains(env))) {
					allEnvironmentProperties.add(env);
				}
			}
			List<String> oldValues = new ArrayList<String>(getEnvironmentVariablesWhiteList());
			for(String env:oldValues) {
				String envKey = AttributeDecorationUtil.escapeString(environmentAttributePrefix + env);
				if(Boolean.TRUE.equals(getAttributes().containsKey(envKey)) && Boolean.FALSE.equals( allEnvironmentProperties.contains(env)) ) {
					getEnvironmentVariablesWhiteList().remove(env);
					log.info(AttributeDecorationUtil.getModule(),className+":Removing Environment Property "+env+" from Environment Configuration as it has been Changed."
							+"New Configuration is "+allEnvironmentProperties);
					if(getAttributes().containsKey(envKey) ) {
						getAttributes().remove(envKey);
					}
				}
			}
			addEnvironmentVariables();
			validateChangeAndReportAttribute();
		}

		/**
		 * Merges new bundle static attributes into the live list, builds the wanted map from the
		 * JSON snapshot and bundle configuration, drops attributes no longer wanted and trims
		 * unwanted values from kept ones. Example: live tier=[a, c], snapshot tier=[a], bundle
		 * tier=[b]; merging gives [a, c, b], wanted is [a, b], so c is removed.
		 */
		public void checkAndUpdateStaticProperties(List<StaticAttributeConfiguration> staticAttributeConfigList, Configuration bundlePropconfig) {
			for(StaticAttributeConfiguration staticAttrObj : staticAttributeConfigList) {
				addToStaticAttributeConfiguration(staticAttrObj);
			}
			Map<String, List<String>> allStaticConfigMap = new HashMap<>();
			getStaticConfigFromBothConfigurations(allStaticConfigMap,bundlePropconfig);
			
			// Iterates over a copy: the live list may be a CopyOnWriteArrayList, whose iterator
			// cannot remove.
			Iterator<StaticAttributeConfiguration> itr = new ArrayList<>(getStaticAttributeConfiguration()).iterator();
			while(itr.hasNext()) {
				StaticAttributeConfiguration staticAttrObj = itr.next();
				String attributeName = staticAttrObj != null ? staticAttrObj.getAttributeName(): "";
				// A null entry maps to the empty name and is removed unless that name is wanted.
				if(!allStaticConfigMap.containsKey(attributeName)) {
					getStaticAttributeConfiguration().remove(staticAttrObj);
					Map<String,Object> atts = getAttributes();
					if(atts.containsKey(staticAttributePrefix + attributeName )) {
						log.info(AttributeDecorationUtil.getModule(),className+":Removing Static Attribute Property "+staticAttrObj+" from Static Configuration as it has been Changed."
								+"New Configuration is "+allStaticConfigMap);
						atts.remove(staticAttributePrefix + attributeName );
					}
				} else {
					checkIfMultipleValuesExistsInStaticConfig(staticAttrObj,allStaticConfigMap);
				}	
			}
			// Rewrites every static attribute with the current lists, replacing entries that still
			// point to lists from before the update.
			addStaticProperties();
			validateChangeAndReportAttribute();
		}

		/**
		 * Removes each current value missing from the wanted list, building a new list per removal
		 * so earlier removals carry over; a null wanted list removes nothing.
		 */
		private void checkIfMultipleValuesExistsInStaticConfig(StaticAttributeConfiguration staticAttrObj, Map<String, List<String>> allStaticConfigMap) {
			if(staticAttrObj != null)  {
				List<String> latestValues = allStaticConfigMap.get(staticAttrObj.getAttributeName());
				List<String> oldValues = new ArrayList<String>(staticAttrObj.getValues());
				for (String value: oldValues) {
					if( latestValues != null &&  Boolean.FALSE.equals(latestValues.contains(value)) ) {
						// A new list, as the reported attributes still hold the old one.
						List<String> currentValues = new ArrayList<String>(staticAttrObj.getValues());
						currentValues.remove(value);
						staticAttrObj.setValues(currentValues);
						log.info(AttributeDecorationUtil.getModule(),className+":Removing value [" + value + "] from Static Configuration as its been Changed."
								+ "New Configuration is " + staticAttrObj);
					}
				}
			}
		}

		/**
		 * Fills the map with a copy of each JSON snapshot value list, then adds bundle attributes:
		 * a new name maps to the bundle's own list, and a known name gets the bundle values
		 * missing from its list appended.
		 */
		private void getStaticConfigFromBothConfigurations(Map<String, List<String>> allStaticConfigMap,Configuration bundlePropconfig) {
			if(!jsonConfigSnapshot.getStaticAttributeConfiguration().isEmpty()) {
				for(StaticAttributeConfiguration staticAttributeObj : jsonConfigSnapshot.getStaticAttributeConfiguration() ) {
					// A copy, so the bundle values added below stay out of the JSON snapshot.
					allStaticConfigMap.put(staticAttributeObj.getAttributeName(), new ArrayList<String>(staticAttributeObj.getValues()));
				}
			}
			for(StaticAttributeConfiguration staticAttributeObj : bundlePropconfig.getStaticAttributeConfiguration() ) {
				if(Boolean.FALSE.equals(allStaticConfigMap.containsKey(staticAttributeObj.getAttributeName()))) {
					allStaticConfigMap.put(staticAttributeObj.getAttributeName(), staticAttributeObj.getValues()); 
				} else  {
					List<String> vals = allStaticConfigMap.get(staticAttributeObj.getAttributeName());
					for(String newValue: staticAttributeObj.getValues()) { 
						if(Boolean.FALSE.equals(vals.contains(newValue)) ) {
							vals.add(newValue);
						}
					}
				}
			}
		}
	
}
