/*
 * Builds the agent's attribute decoration Configuration from agent properties. initialize
 * registers three hot-reloadable properties with the agent's ConfigurationManager: environment
 * variable names, system property names and static attributes. It then reads external file,
 * sentinel file, per-application and manifest settings once from the given IndexedProperties into
 * the shared config, and raises initialConfigurationLoaded last. The three listeners check that
 * flag. Before it is raised they write into the same config that initialize returns. Afterwards
 * each change builds a fresh Configuration holding only the changed setting and passes it to the
 * AttributeDecorationConfiguration. List-valued properties are comma-split, and per-file lists are
 * matched by position, so their entry order must agree.
 */
package com.ca.agent.attribute.extension.config;

import com.ca.apm.agent.attribute.extension.model.ApplicationAttributeConfiguration;
import com.ca.apm.agent.attribute.extension.model.Configuration;
import com.ca.apm.agent.attribute.extension.model.ExternalFileConfiguration;
import com.ca.apm.agent.attribute.extension.model.ManifestFileConfiguration;
import com.ca.apm.agent.attribute.extension.model.SentinelFileConfiguration;
import com.ca.apm.agent.attribute.extension.model.StaticAttributeConfiguration;
import com.ca.apm.agent.attribute.extension.util.AttributeDecorationUtil;
import com.wily.introscope.agent.IAgent;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.feedback.Module;
import com.wily.util.properties.IndexedProperties;
import com.wily.util.properties.hot.ConfigurationManager;
import com.wily.util.properties.hot.ConfigurationProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.FilenameUtils;

/**
 * Class that creates attribute configuration from properties.
 *
 */
public class AttributeDecorationConfigFromProperties {

    /**
     * Passed to String.split, so it is read as a regular expression. A value made only of commas
     * splits to an empty array because trailing empty strings are dropped; for example ",," gives
     * zero entries.
     */
    public static final String COMMA = ",";
    /**
     * Separates whole static attribute entries. Splitting "a=[x,y],b=[z]" on it yields "a=[x,y"
     * and "b=[z]", so commas inside a bracketed value list stay together.
     */
    public static final String STATIC_CONFIG_DELIMITER = "],";
    private static final String DOT = ".";
    /**
     * Splits name=value pairs, and only the first two parts are read. "a=b=c" gives name "a" and
     * value "b", and "c" is discarded.
     */
    private static final String PROPERTY_DELIMITER = "=";
    public static final String ENVIRONMENT_PROPERTIES = "introscope.agent.environment.properties";
    public static final String SYSTEM_PROPERTIES = "introscope.agent.system.properties";
    public static final String STATIC_ATTRIBUTES = "introscope.agent.static.attributes";
    public static final String EXTERNAL_FILES = "introscope.agent.externalfile.fileNames";
    public static final String EXTERNAL_FILE_CONFIG = "introscope.agent.externalfile.configurations";
    public static final String EXTERNAL_FILE = "introscope.agent.externalfile";
    public static final String EXTERNAL_FILE_PREFIX = "introscope.agent.externalfile.prefix";
    public static final String EXTERNAL_FILE_DELIMITER = "introscope.agent.externalfile.delimiter";
    public static final String EXTERNAL_FILE_INCLUDE_PREFIX = "introscope.agent.externalfile.includePrefix";
    public static final String EXTERNAL_FILE_EXCLUDE_PREFIX = "introscope.agent.externalfile.excludePrefix";
    public static final String EXTERNAL_FILE_INCLUDE_SUFFIX = "introscope.agent.externalfile.includeSuffix";
    public static final String EXTERNAL_FILE_EXCLUDE_SUFFIX = "introscope.agent.externalfile.excludeSuffix";
    public static final String SENTINEL_FILE_NAMES = "introscope.agent.sentinelfile.fileNames";
    public static final String SENTINEL_ATTRIBUTES = "introscope.agent.sentinelfile.attributeNames";
    public static final String SENTINEL_VALUES_IF_FOUND = "introscope.agent.sentinelfile.valuesIfFound";
    public static final String SENTINEL_VALUES_IF_NOT_FOUND = "introscope.agent.sentinelfile.valuesIfNotFound";
    public static final String SENTINEL_SET_VALUE_IF_NOT_FOUND = "introscope.agent.sentinelfile.setValueIfNotFound";
    public static final String APPLICATION_ATTR_NAME = "introscope.agent.application.applicationNames";
    public static final String APPLICATION_ATTRS = "introscope.agent.application";
    public static final String MANIFEST_APP_NAME = "introscope.agent.manifest.applicationNames";
    public static final String MANIFEST_WAR_FILENAMES = "introscope.agent.manifest.fileNames";
    private static final String EXTERNAL_FILE_WARNING_MESSAGE = "Make sure all the advance properties are configured per file";
    /**
     * Private and static. checkForJsonFile sets it to true when any listed external file has a
     * json extension, and nothing here clears it. Once a json file has been seen, it stays true
     * for every instance of this class.
     */
    private static Boolean externalJsonFileExists = false;

    private IAgent agentInstance;
    private ConfigurationManager configManager;
    private AttributeDecorationConfiguration attributeConfiguration;
    /**
     * Logger and module handed to each registered ConfigurationProperty. The static parsing
     * methods fetch their own from AttributeDecorationUtil instead.
     */
    protected IModuleFeedbackChannel log = AttributeDecorationUtil.getLogger();
    protected Module sModule = AttributeDecorationUtil.getModule();
    /**
     * Shared with the listener callbacks registered in initialize. It is false while initialize
     * runs and true afterwards. It decides whether a property change edits config in place or
     * builds a new Configuration and pushes it to attributeConfiguration.
     */
    AtomicBoolean initialConfigurationLoaded = new AtomicBoolean(false);
    /**
     * Replaced by a new object on each change received after initial loading. A reference returned
     * earlier by initialize keeps pointing at the old object and does not see later changes.
     */
    Configuration config = new Configuration();

    /**
     * Reads the class-wide flag set while parsing external file names. It reflects any earlier
     * parse, not only the latest one.
     */
    public static Boolean getExternalJsonFileExists() {
        return externalJsonFileExists;
    }

    /**
     * The agent is needed by initialize to reach the configuration manager and string localizer.
     * The target receives, through its checkAndUpdate methods, every change made after loading.
     */
    public AttributeDecorationConfigFromProperties(IAgent agent,AttributeDecorationConfiguration attr) {
        this.attributeConfiguration = attr;
        this.agentInstance = agent;
    }
	
	/**
     * Default constructor.
     */
    public AttributeDecorationConfigFromProperties() {
        
    }

    /**
     * Initializes the configuration from properties.
     *
     * @param properties the agent properties
     * @return the configuration
     */
    public Configuration initialize(IndexedProperties properties) {
        // The flag is raised only after every reader has filled config. Until then a listener's
        // set writes into this same object, so raising the flag must stay the last step before the
        // return.
        configManager = agentInstance.IAgent_getConfigurationManager();
        initializeEnvironmentProperties();
        initializeSystemProperties();
        initializeStaticProperties();
        addPropertiesFromExternalFile(properties, config);
        addPropertiesForSentinelConf(properties, config);
        addPropertiesFromAppConf(properties, config);
        addPropertiesFromManifest(properties, config);
        initialConfigurationLoaded.set(true);
        return config;
    }

    /**
     * Registers a listener for the comma-separated environment variable names. An empty or missing
     * value makes set do nothing, so config is left as it was.
     */
    private void initializeEnvironmentProperties() {

        configManager.add(new ConfigurationProperty(ENVIRONMENT_PROPERTIES, "",
                "Environment Properties", null, true, false, log, sModule,
                agentInstance.IAgent_getStringLocalizer()) {

                    @Override
                    public void set(Object value) {

                        String strEnvKey = (String) value;

                        if (!AttributeDecorationUtil.isNullOrEmpty(strEnvKey)) {
                            List<String> environmentList = new ArrayList<>();
                            // Only the whole value is trimmed, not each name, so "HOME, PATH"
                            // yields "HOME" and " PATH".
                            environmentList.addAll(Arrays.asList(strEnvKey.trim().split(COMMA)));

                            // After loading, a new Configuration is made so the update passed on
                            // holds only the environment list. Before loading, the list goes into
                            // the config that initialize returns.
                            if (initialConfigurationLoaded.get()) {
                                config = new Configuration();
                            }
                            config.setEnvironmentProperties(environmentList);

                            if (initialConfigurationLoaded.get()) {
                                attributeConfiguration.checkAndUpdateEnvironmentProperties(environmentList, config);
                            }
                        }

                    }
                });

    }

    /**
     * Same flow as the environment listener, applied to system property names, with changes
     * reported through checkAndUpdateSystemProperties.
     */
    private void initializeSystemProperties() {
        configManager.add(new ConfigurationProperty(SYSTEM_PROPERTIES, "",
                "System Properties", null, true, false, log, sModule,
                agentInstance.IAgent_getStringLocalizer()) {

                    @Override
                    public void set(Object value) {

                        String strSystemKey = (String) value;

                        if (!AttributeDecorationUtil.isNullOrEmpty(strSystemKey)) {
                            List<String> systemList = new ArrayList<>();
                            systemList.addAll(Arrays.asList(strSystemKey.trim().split(COMMA)));

                            if (initialConfigurationLoaded.get()) {
                                config = new Configuration();
                            }
                            config.setSystemProperties(systemList);

                            if (initialConfigurationLoaded.get()) {
                                attributeConfiguration.checkAndUpdateSystemProperties(systemList, config);
                            }
                        }
                    }
                });
    }

    /**
     * Registers the static attribute listener. Non-empty values are parsed by
     * updateStaticProperties, which also handles the handoff after loading.
     */
    private void initializeStaticProperties() {
        configManager.add(new ConfigurationProperty(STATIC_ATTRIBUTES, "",
                "Static Properties", null, true, false, log, sModule,
                agentInstance.IAgent_getStringLocalizer()) {

                    @Override
                    public void set(Object value) {

                        String strAttrKey = (String) value;

                        if (!AttributeDecorationUtil.isNullOrEmpty(strAttrKey)) {

                            updateStaticProperties(strAttrKey);
                        }

                    }

                });
    }

    public void updateStaticProperties(String strAttrKey) {

        // After loading, config is replaced before the bracket check. A value without ']'
        // therefore still leaves config as a new empty Configuration while only logging the
        // expected format.
        if (initialConfigurationLoaded.get()) {
            config = new Configuration();
        }

        List<String> statConfigList = null;
        // Only values containing ']' are parsed. For example, "attr1=[Val1,Val2],attr2=[Val3]"
        // splits into two entries, while "attr1=Val1" is only logged.
        if (strAttrKey.contains("]")) {
            statConfigList = Arrays.asList(strAttrKey.trim().split(STATIC_CONFIG_DELIMITER));
            addPropertiesForStaticConfiguration(config, statConfigList);
        }else {
        	AttributeDecorationUtil.getLogger().info(AttributeDecorationUtil.getModule(), 
        			"Make sure static attributes are properly configured as below introscope.agent.static.attributes=attr1=[Val1,Val2],attr2=[Val3]" );
        }
        
    }

    /**
     * Builds one StaticAttributeConfiguration per entry that survives parsing. config gets the
     * list only when it is non-empty, but after loading the list is handed on even when empty.
     */
    public void addPropertiesForStaticConfiguration(Configuration config, List<String> statConfigList) {

        List<StaticAttributeConfiguration> staticAttributeConfiguration = new ArrayList<StaticAttributeConfiguration>();
                    for (String attributes : statConfigList) {	
        				addStaticConfigValues(attributes, staticAttributeConfiguration);
                    }

                    if (!staticAttributeConfiguration.isEmpty()) {
                        config.setStaticAttributeConfiguration(staticAttributeConfiguration);
                    }

                    if (initialConfigurationLoaded.get()) {
                        attributeConfiguration.checkAndUpdateStaticProperties(staticAttributeConfiguration, config);
                    }

       

    }

    /**
     * Trace: "attr1=[Val1,Val2" loses its brackets and becomes "attr1=Val1,Val2". It splits on '='
     * into name "attr1" and values "Val1,Val2". It is kept only if the helper set an attribute
     * name, so entries with no '=' or with rejected values are dropped.
     */
    private static void addStaticConfigValues(String attributes,List<StaticAttributeConfiguration> staticAttributeConfiguration) {
		StaticAttributeConfiguration staticConfig = new StaticAttributeConfiguration();
		
		String attributeText = attributes.replace("[", "").replace("]", "");
		if(!AttributeDecorationUtil.isNullOrEmpty(attributeText)) {
			String[] attrs = attributeText.split(PROPERTY_DELIMITER);

			if (attrs.length > 1) {
				String attrName = attrs[0];
				String value = attrs[1];
				addStaticConfigValuesToObject(value, attrName, staticConfig);
			}
			if (staticConfig.getAttributeName() != null) {
				staticAttributeConfiguration.add(staticConfig);
			}
		}
	}

	/**
	 * Each comma-separated value is checked before it is trimmed. The first value the helper flags
	 * makes the method return before the name is set, which drops the whole attribute even if
	 * earlier values were accepted. The name is set only after every value passes.
	 */
	private static void addStaticConfigValuesToObject(String value, String attrName, StaticAttributeConfiguration staticConfig) {
		if (!AttributeDecorationUtil.isNullOrEmpty(value)) {
			List<String> valuesList = Arrays.asList(value.trim().split(COMMA));
			
			for (String attrValue : valuesList) {
				if (Boolean.TRUE.equals(AttributeDecorationUtil.checkIfContainsNonAlphanumeric(attrValue))) {
					return;
				}
				staticConfig.addToValuesList(attrValue.trim());
			}
			
			if (!AttributeDecorationUtil.isNullOrEmpty(attrName)) {
				staticConfig.setAttributeName(attrName.trim());
			}
		}
		
	}

	/**
	 * Reads the external file names plus the delimiter, prefix and include-prefix lists, and
	 * leaves the remaining lists to addExternalFileAdvanceProperties. Each advanced list's size is
	 * checked against the count of non-json files. If the helper reports TRUE for any list, the
	 * method returns without putting any external file, json files included, into config.
	 */
	public static void addPropertiesFromExternalFile(IndexedProperties properties, Configuration config) {
       
        List<String> fileDelimiterList = null;
        List<String> filePrefixList = null;
        List<String> fileIncludePrefixList = null;

        List<String> extFileNamesList = null;
        int fileCount = 0;
        // External File Names
        String strExternalFileList = properties.getProperty(EXTERNAL_FILES);

        // There is nothing to configure without file names. JSON detection and counting are
        // skipped too, so externalJsonFileExists is untouched.
        if (AttributeDecorationUtil.isNullOrEmpty(strExternalFileList)) {
            return;
        }
        
        if (!AttributeDecorationUtil.isNullOrEmpty(strExternalFileList)) {
            extFileNamesList = Arrays.asList(strExternalFileList.trim().split(COMMA));

            // The list can be empty when the value is only commas, since String.split drops
            // trailing empty strings.
            if (extFileNamesList.isEmpty()) {
                return;
            }
            
            // For example, "a.json,b.properties,c.txt" gives fileCount 2, the number each advanced
            // list's size is checked against.
            fileCount = checkForJsonFile(extFileNamesList);
        } 
        
        // External File delimiter
        String delimiter = properties.getProperty(EXTERNAL_FILE_DELIMITER);

        // The same size check guards each advanced list: delimiter, prefix and include prefix
        // here, and the rest in addExternalFileAdvanceProperties. A single failing list stops all
        // external file configuration.
        if (!AttributeDecorationUtil.isNullOrEmpty(delimiter)) {
            fileDelimiterList = Arrays.asList(delimiter.trim().split(COMMA));
            if (Boolean.TRUE.equals(AttributeDecorationUtil.checkIfEqualsNumberOfPropertiesAreConfigured(fileDelimiterList.size(), fileCount, EXTERNAL_FILE_WARNING_MESSAGE))) {
                return;
            }
        }

        // External File prefix
        String prefix = properties.getProperty(EXTERNAL_FILE_PREFIX);

        if (!AttributeDecorationUtil.isNullOrEmpty(prefix)) {
            filePrefixList = Arrays.asList(prefix.trim().split(COMMA));
            
            if (Boolean.TRUE.equals(AttributeDecorationUtil.checkIfEqualsNumberOfPropertiesAreConfigured(filePrefixList.size(), fileCount, EXTERNAL_FILE_WARNING_MESSAGE))) {
                return;
            }
        }

        // External File include prefix
        String includePrefix = properties.getProperty(EXTERNAL_FILE_INCLUDE_PREFIX);

        if (!AttributeDecorationUtil.isNullOrEmpty(includePrefix)) {
            fileIncludePrefixList = Arrays.asList(includePrefix.trim().split(COMMA));

            if (Boolean.TRUE.equals(AttributeDecorationUtil.checkIfEqualsNumberOfPropertiesAreConfigured(fileIncludePrefixList.size(), fileCount, EXTERNAL_FILE_WARNING_MESSAGE))) {
                return;
            }

        }

		if (extFileNamesList != null) {
			addExternalFileAdvanceProperties(extFileNamesList, fileCount, fileDelimiterList, filePrefixList, fileIncludePrefixList, properties, config);
		}

    }

	/**
	 * FilenameUtils.getExtension returns an empty string for a name without a dot, so such a file
	 * counts as non-json. The comparison is case-sensitive, so "A.JSON" also counts as non-json.
	 * JSON files only set the class-wide flag and are left out of the count.
	 */
	private static int checkForJsonFile(List<String> extFileNamesList) {

		int fileCount = 0;
		
		for (String fileName : extFileNamesList) {
			String fileExtension = FilenameUtils.getExtension(fileName);
			if (fileExtension == null || fileExtension.equals("json")) {
				externalJsonFileExists = true;
				continue;
			}
			fileCount++;
		}
		
		return fileCount;
	}

	/**
	 * Runs the same size checks for exclude-prefix, include-suffix and exclude-suffix, then builds
	 * the per-file entries. config is set only if the resulting list is non-empty.
	 */
	private static void addExternalFileAdvanceProperties(List<String> extFileNamesList, int fileCount,
			List<String> fileDelimiterList, List<String> filePrefixList, List<String> fileIncludePrefixList, IndexedProperties properties, Configuration config) {
		List<String> fileExcludePrefixList = null;
		List<String> fileIncludeSuffixList = null;
        List<String> fileExcludeSuffixList = null;
        
        // External File exclude prefix
        String excludePrefix = properties.getProperty(EXTERNAL_FILE_EXCLUDE_PREFIX);
        if (!AttributeDecorationUtil.isNullOrEmpty(excludePrefix)) {
            fileExcludePrefixList = Arrays.asList(excludePrefix.trim().split(COMMA));

            if (Boolean.TRUE.equals(AttributeDecorationUtil.checkIfEqualsNumberOfPropertiesAreConfigured(fileExcludePrefixList.size(), fileCount, EXTERNAL_FILE_WARNING_MESSAGE))) {
                return;
            }
        }

        // External File include suffix
        String includeSuffix = properties.getProperty(EXTERNAL_FILE_INCLUDE_SUFFIX);
        if (!AttributeDecorationUtil.isNullOrEmpty(includeSuffix)) {
            fileIncludeSuffixList = Arrays.asList(includeSuffix.trim().split(COMMA));

            if (Boolean.TRUE.equals(AttributeDecorationUtil.checkIfEqualsNumberOfPropertiesAreConfigured(fileIncludeSuffixList.size(), fileCount, EXTERNAL_FILE_WARNING_MESSAGE))) {
                return;
            }
        }

        // External File exclude suffix

        String excludeSuffix = properties.getProperty(EXTERNAL_FILE_EXCLUDE_SUFFIX);
        if (!AttributeDecorationUtil.isNullOrEmpty(excludeSuffix)) {
            fileExcludeSuffixList = Arrays.asList(excludeSuffix.trim().split(COMMA));

            if (Boolean.TRUE.equals(AttributeDecorationUtil.checkIfEqualsNumberOfPropertiesAreConfigured(fileExcludeSuffixList.size(), fileCount, EXTERNAL_FILE_WARNING_MESSAGE))) {
                return;
            }
        }
		
        List<ExternalFileConfiguration> externalFileConfiguration = createExternalFileConfigFromProperties(extFileNamesList, filePrefixList, fileIncludePrefixList, fileExcludePrefixList, fileIncludeSuffixList, fileExcludeSuffixList, fileDelimiterList);
        
        if (!externalFileConfiguration.isEmpty()) {
            config.setExternalFileConfiguration(externalFileConfiguration);
        }

	}

	/**
	 * Builds one entry per listed file, in list order. JSON files get only their name. Every other
	 * file takes the next position in the advanced lists, tracked by advancePropsIndex, which
	 * counts only non-json files. For "a.json,b.properties,c.txt" with delimiter ":,;", b gets ':'
	 * and c gets ';'.
	 */
	private static List<ExternalFileConfiguration> createExternalFileConfigFromProperties(
			List<String> extFileNamesList, List<String> filePrefixList, List<String> fileIncludePrefixList,
			List<String> fileExcludePrefixList, List<String> fileIncludeSuffixList, List<String> fileExcludeSuffixList, List<String> fileDelimiterList) {

		ExternalFileConfiguration extConfig = null;
		List<ExternalFileConfiguration> externalFileConfiguration = new ArrayList<ExternalFileConfiguration>();
		int advancePropsIndex = 0;
		
		for (int index = 0; index < extFileNamesList.size(); index++) {
			extConfig = new ExternalFileConfiguration();
			extConfig.setFileName(extFileNamesList.get(index));
			// Default used when no delimiter list is configured or the list has fewer entries than
			// the current position. A list entry that is empty after splitting leaves the
			// delimiter unset because of the empty check below.
			String delimiter = "=";
			String fileExtension = FilenameUtils.getExtension(extFileNamesList.get(index));
			if (fileExtension == null || fileExtension.equals("json")) {
				externalFileConfiguration.add(extConfig);
				continue;
			}
			// advance properties are configured per non-json file only
			if (!(fileDelimiterList == null || fileDelimiterList.isEmpty())) {
				if (advancePropsIndex < fileDelimiterList.size()) {
					delimiter = fileDelimiterList.get(advancePropsIndex);
				}
			}

			if (!AttributeDecorationUtil.isNullOrEmpty(delimiter)) {
				extConfig.setDelimiter(delimiter.trim());
			}
			
			addAdvancePropertiesToConfiguration(advancePropsIndex, filePrefixList, fileIncludePrefixList,
					fileExcludePrefixList, fileIncludeSuffixList, fileExcludeSuffixList, extConfig);
			
			externalFileConfiguration.add(extConfig);
			advancePropsIndex++;
		}
		
		return externalFileConfiguration;
	}

	/**
	 * Each non-empty list is read at the given non-json position, so it needs at least as many
	 * entries as there are non-json files. The values are stored without trimming, unlike the
	 * delimiter.
	 */
	private static void addAdvancePropertiesToConfiguration(int index, List<String> filePrefixList,
			List<String> fileIncludePrefixList, List<String> fileExcludePrefixList, List<String> fileIncludeSuffixList,
			List<String> fileExcludeSuffixList, ExternalFileConfiguration extConfig) {

		if (!(filePrefixList == null || filePrefixList.isEmpty())) {
			extConfig.setPrefix(filePrefixList.get(index));
		}

		if (!(fileIncludePrefixList == null || fileIncludePrefixList.isEmpty())) {
			extConfig.setIncludePrefix(fileIncludePrefixList.get(index));
		}

		if (!(fileExcludePrefixList == null || fileExcludePrefixList.isEmpty())) {
			extConfig.setExcludePrefix(fileExcludePrefixList.get(index));
		}

		if (!(fileIncludeSuffixList == null || fileIncludeSuffixList.isEmpty())) {
			extConfig.setIncludeSuffix(fileIncludeSuffixList.get(index));
		}

		if (!(fileExcludeSuffixList == null || fileExcludeSuffixList.isEmpty())) {
			extConfig.setExcludeSuffix(fileExcludeSuffixList.get(index));
		}

	}

	/**
	 * Needs file names, attribute names and values-if-found. When file names are given, each of
	 * the other lists must have the same number of entries; otherwise a warning is logged and no
	 * sentinel configuration is set.
	 */
	public static void addPropertiesForSentinelConf(IndexedProperties properties, Configuration config) {

        List<String> sentinelFileNamesList = null;
        List<String> sentinelAttributesList = null;
        List<String> sentinelValuesIfFoundList = null;
        
        String sentinelFileNames = properties.getProperty(SENTINEL_FILE_NAMES);

        if (!AttributeDecorationUtil.isNullOrEmpty(sentinelFileNames)) {
            sentinelFileNamesList = Arrays.asList(sentinelFileNames.trim().split(COMMA));

            if (sentinelFileNamesList == null || sentinelFileNamesList.isEmpty()) {
                return;
            }

        }

        String sentinelAttributes = properties.getProperty(SENTINEL_ATTRIBUTES);

        if (!AttributeDecorationUtil.isNullOrEmpty(sentinelAttributes)) {
            sentinelAttributesList = Arrays.asList(sentinelAttributes.trim().split(COMMA));

            // The size checks apply only when file names were given. Without them,
            // addSentinelValues still sets nothing, because it needs every list to be non-null.
            if (sentinelFileNamesList != null && sentinelFileNamesList.size() != sentinelAttributesList.size()) {
                AttributeDecorationUtil.getLogger().warn(AttributeDecorationUtil.getModule(), "Atleast one attribute key-value pair is mandatory for decorating sentinel configuration");
                return;
            }
        }

        String sentinelValuesIfFound = properties.getProperty(SENTINEL_VALUES_IF_FOUND);

        if (!AttributeDecorationUtil.isNullOrEmpty(sentinelValuesIfFound)) {
            sentinelValuesIfFoundList = Arrays.asList(sentinelValuesIfFound.trim().split(COMMA));

            if (sentinelFileNamesList != null && sentinelFileNamesList.size() != sentinelValuesIfFoundList.size()) {
                AttributeDecorationUtil.getLogger().warn(AttributeDecorationUtil.getModule(), "Configure valueIfFound for decorating sentinel configuration");
                return;
            }

        }
        
        addSentinelValues(properties, sentinelFileNamesList, sentinelAttributesList, sentinelValuesIfFoundList, config);
	}

	/**
	 * Checks the values-if-not-found and set-value-if-not-found lists against the file count in
	 * the same way. It calls addSentinelProperties only when all five lists were configured, so a
	 * missing one leaves sentinel configuration unset without any warning.
	 */
	private static void addSentinelValues(IndexedProperties properties, List<String> sentinelFileNamesList,
			List<String> sentinelAttributesList, List<String> sentinelValuesIfFoundList, Configuration config) {

		List<String> sentinelValueIfNotFoundList = null;
        List<String> sentinelSetValueIfNotFoundList = null;
        
        String sentinelValuesIfNotFound = properties.getProperty(SENTINEL_VALUES_IF_NOT_FOUND);
        if (!AttributeDecorationUtil.isNullOrEmpty(sentinelValuesIfNotFound)) {
            sentinelValueIfNotFoundList = Arrays.asList(sentinelValuesIfNotFound.trim().split(COMMA));

            if (sentinelFileNamesList != null && sentinelFileNamesList.size() != sentinelValueIfNotFoundList.size()) {
                AttributeDecorationUtil.getLogger().warn(AttributeDecorationUtil.getModule(), "Configure valueIfNotFound for decorating sentinel configuration");
                return;
            }
        }

        String sentinelSetValueIfNotFound = properties.getProperty(SENTINEL_SET_VALUE_IF_NOT_FOUND);

        if (!AttributeDecorationUtil.isNullOrEmpty(sentinelSetValueIfNotFound)) {
            sentinelSetValueIfNotFoundList = Arrays.asList(sentinelSetValueIfNotFound.trim().split(COMMA));

            if (sentinelFileNamesList != null && sentinelFileNamesList.size() != sentinelSetValueIfNotFoundList.size()) {
                AttributeDecorationUtil.getLogger().warn(AttributeDecorationUtil.getModule(), "Configure SetValueIfNotFound for each file for decorating sentinel configuration");
                return;
            }

        }
        
        if (sentinelFileNamesList != null && sentinelAttributesList != null && sentinelValuesIfFoundList != null && sentinelValueIfNotFoundList != null && sentinelSetValueIfNotFoundList != null) {
            addSentinelProperties(sentinelFileNamesList, sentinelAttributesList, sentinelValuesIfFoundList, sentinelValueIfNotFoundList, sentinelSetValueIfNotFoundList, config);
        }

	}

	private static void addSentinelProperties(List<String> sentinelFileNamesList, List<String> sentinelAttributesList,
			List<String> sentinelValuesIfFoundList, List<String> sentinelValueIfNotFoundList,
			List<String> sentinelSetValueIfNotFoundList, Configuration config) {
		List<SentinelFileConfiguration> sentinelConfiguration;
		// Repeats the attribute count check. A mismatch here logs a warning and leaves sentinel
		// configuration unset.
		if (sentinelAttributesList != null && sentinelFileNamesList != null
		        && sentinelAttributesList.size() == sentinelFileNamesList.size()) {
		    
		    sentinelConfiguration = new ArrayList<SentinelFileConfiguration>();
		    
		    // Position i in every sentinel property describes the i-th file. The configuration
		    // list is set on config even if every entry was rejected.
		    for (int index = 0; index < sentinelFileNamesList.size(); index++) {
		        
		        addToSentinelConfig(sentinelFileNamesList.get(index), sentinelAttributesList, sentinelValuesIfFoundList, sentinelValueIfNotFoundList, sentinelSetValueIfNotFoundList, index, sentinelConfiguration);
		        
		    }
		    config.setSentinelFileConfiguration(sentinelConfiguration);
		} else {
			AttributeDecorationUtil.getLogger().warn(AttributeDecorationUtil.getModule(),
					"Make sure one or equal number of applicationNames and attributes are provided in bundle.properties");

		}
	}

	/**
	 * Example: file names "a.txt,b.txt", attributes "env,role" and values-if-found "prod,web" give
	 * index 1 the entry b.txt/role/web. An empty field at this index drops only this entry. The
	 * other fields are trimmed, but setValueIfNotFound is stored as given.
	 */
	private static void addToSentinelConfig(String fileName, List<String> sentinelAttributesList,
			List<String> sentinelValuesIfFoundList, List<String> sentinelValueIfNotFoundList,
			List<String> sentinelSetValueIfNotFoundList, int index,
			List<SentinelFileConfiguration> sentinelConfiguration) {

		boolean addToList = true;
		SentinelFileConfiguration sentinelConfig = new SentinelFileConfiguration();

		if (!AttributeDecorationUtil.isNullOrEmpty(fileName)) {
			sentinelConfig.setFileName(fileName.trim());
		} else {
			addToList = false;
		}

		String attributeName = sentinelAttributesList.get(index);
		if (!AttributeDecorationUtil.isNullOrEmpty(attributeName)) {
			sentinelConfig.setAttributeName(attributeName.trim());
		} else {
			addToList = false;
		}

		String valueIfFound = sentinelValuesIfFoundList.get(index);
		if (!AttributeDecorationUtil.isNullOrEmpty(valueIfFound)) {
			sentinelConfig.setValueIfFound(valueIfFound.trim());
		} else {
			addToList = false;
		}

		String valueIfNotFound = sentinelValueIfNotFoundList.get(index);
		if (!AttributeDecorationUtil.isNullOrEmpty(valueIfNotFound)) {
			sentinelConfig.setValueIfNotFound(valueIfNotFound.trim());
		} else {
			addToList = false;
		}

		String setValueIfNotFound = sentinelSetValueIfNotFoundList.get(index);
		if (!AttributeDecorationUtil.isNullOrEmpty(setValueIfNotFound)) {
			sentinelConfig.setSetValueIfNotFound(setValueIfNotFound);
		} else {
			addToList = false;
		}
		if (addToList) {
			sentinelConfiguration.add(sentinelConfig);
		}
	}

	/**
	 * For each comma-separated application name, reads the property
	 * introscope.agent.application.<name>.attributes. The name is not trimmed, so with "app1,
	 * app2" the second lookup uses " app2". The resulting list is set on config even if it is
	 * empty.
	 */
	public static void addPropertiesFromAppConf(IndexedProperties properties, Configuration config) {

        List<String> applicationNamesList = null;
        ApplicationAttributeConfiguration appConfig;
        List<ApplicationAttributeConfiguration> applicationConfiguration;

        String applicationNames = properties.getProperty(APPLICATION_ATTR_NAME);

        if (!AttributeDecorationUtil.isNullOrEmpty(applicationNames)) {
            applicationConfiguration = new ArrayList<ApplicationAttributeConfiguration>();
            applicationNamesList = Arrays.asList(applicationNames.trim().split(COMMA));

            for (String applicationName : applicationNamesList) {

                appConfig = new ApplicationAttributeConfiguration();
                // Stored untrimmed, the same form used to build the attributes property key.
                appConfig.setApplicationName(applicationName);

                addAttributesForApplicationConfig(applicationConfiguration, appConfig, properties ,applicationName);

            }
            config.setApplicationConfiguration(applicationConfiguration);
        }
       
    }

	/**
	 * Expects pairs such as "tier=web,zone=east", and each pair needs a non-empty name and value.
	 * A single malformed pair, or a missing attributes property, keeps the whole application out
	 * of the list.
	 */
	private static void addAttributesForApplicationConfig(List<ApplicationAttributeConfiguration> applicationConfiguration,
			ApplicationAttributeConfiguration appConfig, IndexedProperties properties, String applicationName) {
		boolean addToList = true;
		List<String> attributesList = null;
		String attributeNames = properties.getProperty(APPLICATION_ATTRS + DOT + applicationName + DOT +
		        "attributes");
		if (!AttributeDecorationUtil.isNullOrEmpty(attributeNames)) {
		    attributesList = Arrays.asList(attributeNames.trim().split(COMMA));

		    for (String attribute : attributesList) {
		        String[] values = attribute.split(PROPERTY_DELIMITER);
		        if (values.length > 1 && !AttributeDecorationUtil.isNullOrEmpty(values[0])
		                && !AttributeDecorationUtil.isNullOrEmpty(values[1])) {
		            appConfig.addToAttributesMap(values[0].trim(), values[1].trim());
		        } else {
		            addToList = false;
		        }
		    }
		} else {
			addToList = false;
		}
		if (addToList) {
			applicationConfiguration.add(appConfig);
		}
	}

	/**
	 * Pairs application names with manifest file names. If the file names are missing, a warning
	 * is logged and the method stops. applicationNamesList is always set by that point, so that
	 * branch always returns, and the split below runs only when isNullOrEmpty reported the file
	 * names as present.
	 */
	public static void addPropertiesFromManifest(IndexedProperties properties, Configuration config) {

        List<String> fileNamesList = null;
        List<String> applicationNamesList = null;
        String applicationNames = properties.getProperty(MANIFEST_APP_NAME);

        if (AttributeDecorationUtil.isNullOrEmpty(applicationNames)) {
            return;
        }

        applicationNamesList = Arrays.asList(applicationNames.trim().split(COMMA));

        String fileNames = properties.getProperty(MANIFEST_WAR_FILENAMES);

        if (AttributeDecorationUtil.isNullOrEmpty(fileNames)) {
            if (applicationNamesList != null) {
                // filenames should not be null and empty
                AttributeDecorationUtil.getLogger().warn(AttributeDecorationUtil.getModule(), "For each application name , one manifest file name is needed to decorate manifest configuration");
                return;
            }
        }

        fileNamesList = Arrays.asList(fileNames.trim().split(COMMA));

        addManifestProperties(fileNamesList, applicationNamesList, config);

    }

    /**
     * A single application name "all", in any letter case, applies to every file and is stored as
     * lower-case "all". Otherwise names and files pair by index and must be equal in number.
     * Example: "app1,app2" with "a.war,b.war" gives app1/a.war and app2/b.war, while "ALL" with
     * the same files gives all/a.war and all/b.war.
     */
    private static void addManifestProperties(List<String> filesList, List<String> applicationNamesList, Configuration config) {
        List<ManifestFileConfiguration> manifestFileConfiguration = new ArrayList<ManifestFileConfiguration>();
        if (filesList == null) {
        	return;
        }
        if((applicationNamesList != null) && (applicationNamesList.size() == 1) && (applicationNamesList.get(0).equalsIgnoreCase("all"))) {
        	for (String fileName : filesList) {
                addManifestConf("all", manifestFileConfiguration, fileName);
            }
            config.setManifestFileConfiguration(manifestFileConfiguration);
        }else if (applicationNamesList != null && filesList.size() == applicationNamesList.size()) {
            for (int index = 0; index < applicationNamesList.size(); index++) {
                String fileName = filesList.get(index);
                addManifestConf(applicationNamesList.get(index), manifestFileConfiguration, fileName);
            }
            config.setManifestFileConfiguration(manifestFileConfiguration);
        } else {
        	AttributeDecorationUtil.getLogger().warn(AttributeDecorationUtil.getModule(), "Make sure equal number of applicationNames and manifest filenames are provided in bundle.properties");

        }

    }

	/**
	 * Trims both values and drops the pair when either one is empty. A blank slot, such as the
	 * middle of "a.war,,c.war", adds nothing, while the other pairs keep their positions.
	 */
	private static void addManifestConf(String appName, List<ManifestFileConfiguration> manifestFileConfiguration,
			String fileName) {
		boolean addToList = true;
        ManifestFileConfiguration manifestConfig = new ManifestFileConfiguration();

        if (!AttributeDecorationUtil.isNullOrEmpty(appName)) {
            manifestConfig.setApplicationName(appName.trim());
        } else {
            addToList = false;
        }

        if (!AttributeDecorationUtil.isNullOrEmpty(fileName)) {
            manifestConfig.setFileName(fileName.trim());
        } else {
           addToList = false;
        }

        if (addToList) {
            manifestFileConfiguration.add(manifestConfig);
        }
	}
}
