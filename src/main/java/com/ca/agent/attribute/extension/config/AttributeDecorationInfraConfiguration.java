package com.ca.agent.attribute.extension.config;

import com.ca.apm.agent.attribute.extension.model.InfraAttributes;
import com.ca.apm.agent.attribute.extension.model.InfrastructureConfiguration;
import com.ca.apm.agent.attribute.extension.util.AttributeDecorationUtil;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.spec.server.transactiontrace.TransactionComponentData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Infrastructure-level decoration. Configurations are grouped under their lower-cased vertex
 * filter attribute, and the name/value pairs to report for one event are collected in a shared
 * map.
 */
public class AttributeDecorationInfraConfiguration extends AttributeDecorationConfiguration {
	private static String className = "AttributeDecorationInfraConfiguration";

	private List<InfrastructureConfiguration> infraStructureAttributeConfiguration = new CopyOnWriteArrayList<InfrastructureConfiguration>();
	/**
	 * Keyed by the lower-cased vertex filter attribute. Lookups in
	 * populateInfraStructureAttributes lower-case the event value too, so matching ignores case.
	 */
	private ConcurrentMap <String, ArrayList<InfrastructureConfiguration>> infraStructureAttributesValuesMap = new ConcurrentHashMap<String, ArrayList<InfrastructureConfiguration>>();
	/**
	 * Shared scratch map. addAndReportInfraAttributes clears, fills and copies it under this
	 * object's lock, so it only holds the pairs for the event being reported.
	 */
	private Map <String, String> infraStructureAttributesToBeDecorated = new ConcurrentHashMap<String, String>();
	
	public AttributeDecorationInfraConfiguration(IAgent agent) {
		super(agent);
	}

	/**
	 * After each load, also takes the infrastructure entries of the JSON settings file.
	 */
	@Override
	public void loadAndUpdateConfiguration() {
		super.loadAndUpdateConfiguration();
		setInfraStructureAttributeConfiguration(getJsonConfiguration().getInfrastructureConfiguration());
		loadInfraStructureAttributes();
	}

	/**
	 * Reports the infrastructure attributes of a component that has a "type" parameter.
	 */
	public void populateInfraStructureAttributes(TransactionComponentData event) {
		String nodeType = getNodeTypeFromEvent(event);
		if (nodeType != null) {
			populateInfraStructureAttributes(event, nodeType);
		}
	}

	/**
     * @return the infraStructureAttributesToBeDecorated
     */
    public Map<String, String> getInfraStructureAttributesToBeDecorated() {
        return infraStructureAttributesToBeDecorated;
    }
     
    /**
     * @param infraStructureAttributesToBeDecorated the infraStructureAttributesToBeDecorated to set
     */
    public void setInfraStructureAttributesToBeDecorated(
            Map<String, String> infraStructureAttributesToBeDecorated) {
        this.infraStructureAttributesToBeDecorated = infraStructureAttributesToBeDecorated;
    }

    /**
	 * @return the infraStructureAttributeConfiguration
	 */
	public List<InfrastructureConfiguration> getInfraStructureAttributeConfiguration() {
		return infraStructureAttributeConfiguration;
	}
	
	/**
	 * @param infraStructureAttributeConfiguration the infraStructureAttributeConfiguration to set
	 */
	public void setInfraStructureAttributeConfiguration(List<InfrastructureConfiguration> infraStructureAttributeConfiguration) {
		this.infraStructureAttributeConfiguration = infraStructureAttributeConfiguration;
	}
	
	
	/**
	 * @return the infraStructureAttributesValuesMap
	 */
	public ConcurrentMap<String, ArrayList<InfrastructureConfiguration>> getInfraStructureAttributesValuesMap() {
		return infraStructureAttributesValuesMap;
	}
	
	/**
	 * @param infraStructureAttributesValuesMap the infraStructureAttributesValuesMap to set
	 */
	public void setInfraStructureAttributesValuesMap(
			ConcurrentMap<String, ArrayList<InfrastructureConfiguration>> infraStructureAttributesValuesMap) {
		this.infraStructureAttributesValuesMap = infraStructureAttributesValuesMap;
	}

	/**
	 * This method is responsible for populating the 
	 * Infrastructure configuration attributes for HashMap
	 */
	private void loadInfraStructureAttributes() {
		ArrayList<InfrastructureConfiguration> infraAttributesConfigs;
		for (InfrastructureConfiguration infrastructureConfig : getInfraStructureAttributeConfiguration()) {
			if (infrastructureConfig != null) {
		        if (infrastructureConfig.getInfraConfigKey() != null) {
		            infraAttributesConfigs = getInfraStructureAttributesValuesMap().get(infrastructureConfig.getInfraConfigKey());
		        } else {
		            infraAttributesConfigs = new ArrayList<>();
		        }
		        infraAttributesConfigs.add(infrastructureConfig);
		        String infraKey = infrastructureConfig.getVertexFilterAttribute().toLowerCase();
		        if (infraKey != null) {
		            getInfraStructureAttributesValuesMap().put(infraKey, infraAttributesConfigs);
		            infrastructureConfig.setInfraConfigKey(infraKey);
		        }
			}
		}
	}
	
	/**
	 * This method is responsible for adding the External File attributes,
	 * prefixed with the external attribute prefix, to the attributes to be decorated.
	 */
	private void addInfraAgentExternalProperties()
	{
		for(Map.Entry<String, String> entry : getExternalFileAttributeValuesMap().entrySet())
		{
			// Keys get the external prefix and are escaped, which keeps external file entries
			// apart from plain attribute names. A later put with the same key replaces the earlier
			// value.
			getInfraStructureAttributesToBeDecorated().put(externalAttributeFilePrefix+
					AttributeDecorationUtil.escapeString(entry.getKey()), getExternalFileAttributeValuesMap().get(entry.getKey()));
		}
	}
	
	/**
     * This method is responsible for looking up the Infra Structure configurations
     * for the given key and reporting their attributes.
     */
    private void populateInfraStructureAttributes(TransactionComponentData event, String nodeType) 
    {
        // Lower-cased to match the stored keys. An unknown key gives null, which
        // addAndReportInfraAttributes treats as nothing to report.
        ArrayList<InfrastructureConfiguration> infraAttribConfigs = getInfraStructureAttributesValuesMap().get(nodeType.toLowerCase());
        addAndReportInfraAttributes(event, infraAttribConfigs);
    }
    
    private void addInfraAttributes(InfrastructureConfiguration infraStrucConfig)
    {
        List<InfraAttributes> infraAttrs = infraStrucConfig.getInfraAttributes();
        if (infraAttrs != null) 
        {
            for (InfraAttributes infraAttribute : infraAttrs) 
            {
                // Attributes with a null or empty name are skipped. Null and empty values are
                // skipped as well, so they never overwrite a value already collected under that name.
                if(infraAttribute.getAttributeName()!=null && !infraAttribute.getAttributeName().isEmpty()) 
                {
                	if(infraAttribute.getValue() != null && !infraAttribute.getValue().isEmpty())
                	{
                		getInfraStructureAttributesToBeDecorated().put(infraAttribute.getAttributeName(), infraAttribute.getValue());
                	}
                }
            }
        }
        // External file values are reloaded for every configuration that has an external file
        // config. All of the loaded entries are added, not just those tied to this configuration.
        if (infraStrucConfig.getExternalFileConfig() != null && !infraStrucConfig.getExternalFileConfig().isEmpty()) 
        {
            loadExternalFileAttributeValues();
            addInfraAgentExternalProperties();
        }
    }
	
	/**
	 * Collects the attributes of each configuration; stops as soon as the
	 * event's node is in a configuration's excluded nodes.
	 */
	public void collectAttributesToBeDecorated(List<InfrastructureConfiguration> infraAttribConfigs, Map<?, ?> parameters)
	{
		String nodeNameFromEventData;
		List<String> excludeNodes;
	 	
	 	for (InfrastructureConfiguration infraStrucConfig : infraAttribConfigs)
	 		{
	 		  	nodeNameFromEventData = (String) parameters.get("name");
	 		  	excludeNodes = infraStrucConfig.getExcludeNodes();
                if(excludeNodes!=null)
                    {
                        // An excluded node ends the whole loop. Configurations already processed
                        // keep their attributes, and later ones are not applied.
                        if ((excludeNodes.contains(nodeNameFromEventData)))
                        {
                            return;
                        }
                    }
	 		  	
	 		  	addInfraAttributes(infraStrucConfig);
	
	 		}
	}
	
	/**
	 * Clears the previous event's pairs, then gathers and reports a copy of this event's. A null
	 * configuration list, or no pairs gathered, reports nothing. An IOException from reporting is
	 * logged, not rethrown.
	 */
	public void addAndReportInfraAttributes(TransactionComponentData event, List<InfrastructureConfiguration> infraAttribConfigs)
	{
		Map<?, ?> parameters = event.getParameters();
		if(infraAttribConfigs!=null)
		{
			try
			{
				Map<String, String> eventAttributes;
				// Events of other threads wait here, so they neither clear nor add to this event's
				// pairs. The report itself runs outside the lock.
				synchronized (this) {
					getInfraStructureAttributesToBeDecorated().clear();
					collectAttributesToBeDecorated(infraAttribConfigs, parameters);
					eventAttributes = new HashMap<String, String>(getInfraStructureAttributesToBeDecorated());
				}
				// An excluded node collects nothing, and nothing is reported for it.
				if (!eventAttributes.isEmpty()) {
					attributeReportUtil.reportInfraAttributes(eventAttributes,event);
				}
				
			}
			catch (IOException e) 
			{
				log.error(sModule, className + ":Excpetion in addAndReportInfraAttributes with error message:"+e.getMessage());
			}
		}
	}

	/**
	 * Returns the event's "type" parameter as is, without lower-casing, or null when the event has
	 * none.
	 */
	private String getNodeTypeFromEvent(TransactionComponentData event)
	{
		return (String) event.getParameters().get("type");
	}
}
