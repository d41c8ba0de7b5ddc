/*
 * Holds the attribute decoration settings as eight lists: environment and system property names,
 * plus static, external file, sentinel file, application, manifest file and infrastructure
 * configurations. Each list starts empty, and its getter and setter hand over the field itself, so
 * a caller that changes a returned list changes this object. The add methods append single
 * entries, and the two for property names skip values already present. equals and hashCode both
 * cover all eight lists, with equals spread across two private helpers that check the rest of the
 * fields in turn.
 */
package com.ca.apm.agent.attribute.extension.model;

import java.util.ArrayList;
import java.util.List;

public class Configuration {

  /**
   * Every list starts empty rather than null, so a new object's getters return lists that can be
   * iterated and added to straight away.
   */
  private List<String> environmentProperties = new ArrayList<String>();
  private List<String> systemProperties = new ArrayList<String>();
  private List<StaticAttributeConfiguration> staticAttributeConfiguration = new ArrayList<StaticAttributeConfiguration>();
  private List<ExternalFileConfiguration> externalFileConfiguration = new ArrayList<ExternalFileConfiguration>();
  private List<SentinelFileConfiguration> sentinelFileConfiguration = new ArrayList<SentinelFileConfiguration>();
  private List<ApplicationAttributeConfiguration> applicationConfiguration = new ArrayList<ApplicationAttributeConfiguration>();
  private List<ManifestFileConfiguration> manifestFileConfiguration = new ArrayList<ManifestFileConfiguration>();
  /**
   * Entries for infrastructure attributes; the infrastructure decoration configuration reads this
   * list when it loads its settings.
   */
  private List<InfrastructureConfiguration> infrastructureConfiguration = new ArrayList<InfrastructureConfiguration>(); 
 
  /**
 * @return the infrastructureConfiguration
 */
    public List<InfrastructureConfiguration> getInfrastructureConfiguration() {
        // Returns the field itself, not a copy, so adding to or clearing the result changes this
        // configuration and its hashCode.
        return infrastructureConfiguration;
    }

    /**
     * @param infrastructureConfiguration the infrastructureConfiguration to set
     */
    public void setInfrastructureConfiguration(List<InfrastructureConfiguration> infrastructureConfiguration) {
        // Replaces the reference, so later changes the caller makes to the passed list show up
        // here; a null is allowed and is treated as its own value by hashCode and equals.
        this.infrastructureConfiguration = infrastructureConfiguration;
    }

    /**
 * @return the environmentProperties
 */
    public List<String> getEnvironmentProperties() {
        return environmentProperties;
    }

    /**
     * @param environmentProperties the environmentProperties to set
     */
    public void setEnvironmentProperties(List<String> environmentProperties) {
        this.environmentProperties = environmentProperties;
    }

    public void addEnvironmentProperties(String envProp) {
    // Duplicates are found with List.contains, which uses equals, so adding "JAVA_HOME" twice
    // keeps one entry while "java_home" counts as a different name.
    if(environmentProperties.contains(envProp) == false) {
  		environmentProperties.add(envProp);
  	}
  }

  /**
   * @return the systemProperties
   */
  public List<String> getSystemProperties() {
    return systemProperties;
  }

  /**
   * @param systemProperties the systemProperties to set
   */
  public void setSystemProperties(List<String> systemProperties) {
    this.systemProperties = systemProperties;
  }

  public void addSystemProperties(String systemProp) {
    // Same duplicate rule as for environment properties; each call scans the whole list, so cost
    // grows with its size.
    if(systemProperties.contains(systemProp) == false) {
  		systemProperties.add(systemProp);
  	}
  }

  /**
   * @return the staticAttributeConfiguration
   */
  public List<StaticAttributeConfiguration> getStaticAttributeConfiguration() {
    return staticAttributeConfiguration;
  }

  /**
   * @param staticAttributeConfiguration the staticAttributeConfiguration to
   *        set
   */
  public void setStaticAttributeConfiguration(
      List<StaticAttributeConfiguration> staticAttributeConfiguration) {
    this.staticAttributeConfiguration = staticAttributeConfiguration;
  }

  /**
   * @return the externalFileConfiguration
   */
  public List<ExternalFileConfiguration> getExternalFileConfiguration() {
    return externalFileConfiguration;
  }

  /**
   * @param externalFileConfiguration the externalFileConfiguration to set
   */
  public void setExternalFileConfiguration(
      List<ExternalFileConfiguration> externalFileConfiguration) {
    this.externalFileConfiguration = externalFileConfiguration;
  }

  /**
   * @return the sentinelFileConfiguration
   */
  public List<SentinelFileConfiguration> getSentinelFileConfiguration() {
    return sentinelFileConfiguration;
  }

  /**
   * @param sentinelFileConfiguration the sentinelFileConfiguration to set
   */
  public void setSentinelFileConfiguration(
      List<SentinelFileConfiguration> sentinelFileConfiguration) {
    this.sentinelFileConfiguration = sentinelFileConfiguration;
  }

  public void addSentinelFileConfiguration(
      SentinelFileConfiguration sentinelFileConfig) {
    // Unlike the two property lists, sentinel entries are appended without a duplicate check, so
    // adding the same entry twice stores it twice.
    sentinelFileConfiguration.add(sentinelFileConfig);
  }

  
  /**
 * @return the applicationConfiguration
 */
  public List<ApplicationAttributeConfiguration> getApplicationConfiguration() {
      return applicationConfiguration;
  }

    /**
     * @param applicationConfiguration the applicationConfiguration to set
     */
  public void setApplicationConfiguration(
          List<ApplicationAttributeConfiguration> applicationConfiguration) {
      this.applicationConfiguration = applicationConfiguration;
  }
  
  /**
 * @return the manifestFileConfiguration
 */
  public List<ManifestFileConfiguration> getManifestFileConfiguration() {
    return manifestFileConfiguration;
  }

  /**
   * @param manifestFileConfiguration the manifestFileConfiguration to set
   */
  public void setManifestFileConfiguration(
      List<ManifestFileConfiguration> manifestFileConfiguration) {
    this.manifestFileConfiguration = manifestFileConfiguration;
  }


@Override
public int hashCode() {
	// Standard 31-multiplier hash over the same eight lists that equals compares, so equal objects
	// get equal hashes.
	final int prime = 31;
	int result = 1;
	// A null list adds 0, while an empty list adds List.hashCode() of 1; with every list empty,
	// the first two steps give 31*1+1 = 32, then 31*32+1 = 993.
	result = prime * result + ((infrastructureConfiguration == null) ? 0 : infrastructureConfiguration.hashCode());
	result = prime * result + ((environmentProperties == null) ? 0 : environmentProperties.hashCode());
	result = prime * result + ((externalFileConfiguration == null) ? 0 : externalFileConfiguration.hashCode());
	result = prime * result + ((applicationConfiguration == null) ? 0 : applicationConfiguration.hashCode());
	result = prime * result + ((manifestFileConfiguration == null) ? 0 : manifestFileConfiguration.hashCode());
	result = prime * result + ((sentinelFileConfiguration == null) ? 0 : sentinelFileConfiguration.hashCode());
	result = prime * result + ((staticAttributeConfiguration == null) ? 0 : staticAttributeConfiguration.hashCode());
	result = prime * result + ((systemProperties == null) ? 0 : systemProperties.hashCode());
	return result;
}

//CHECKSTYLE:OFF
@Override
public boolean equals(Object obj) {
	if (this == obj)
		return true;
	if (obj == null)
		return false;
	// Exact class match, so an instance of a subclass never equals a plain Configuration, even
	// with identical lists.
	if (getClass() != obj.getClass())
		return false;
	Configuration other = (Configuration) obj;
	// List.equals is order sensitive: lists with the same entries in a different order make the
	// objects unequal.
	if (applicationConfiguration == null) {
		if (other.applicationConfiguration != null)
			return false;
	} else if (!applicationConfiguration.equals(other.applicationConfiguration))
		return false;
	if (infrastructureConfiguration == null) {
		if (other.infrastructureConfiguration != null)
			return false;
	} else if (!infrastructureConfiguration.equals(other.infrastructureConfiguration))
		return false;
	if (environmentProperties == null) {
		if (other.environmentProperties != null)
			return false;
	} else if (!environmentProperties.equals(other.environmentProperties))
		return false;
	// Passes the remaining fields to equalsIgnore only after the first three lists match; any
	// mismatch has already returned false.
	return equalsIgnore(other);
} 
 
/**
 * Second stage of equals: compares the external file and manifest file lists, then continues to
 * equalsCompare.
 */
private boolean equalsIgnore(Configuration other) {
	if (externalFileConfiguration == null) {
		if (other.externalFileConfiguration != null)
			return false;
	} else if (!externalFileConfiguration.equals(other.externalFileConfiguration))
		return false;
	if (manifestFileConfiguration == null) {
		if (other.manifestFileConfiguration != null)
			return false;
	} else if (!manifestFileConfiguration.equals(other.manifestFileConfiguration))
		return false;
	return equalsCompare(other);
}
 
/**
 * Last stage of equals: compares the sentinel file, static attribute and system property lists.
 */
private boolean equalsCompare(Configuration other) {
	if (sentinelFileConfiguration == null) {
		if (other.sentinelFileConfiguration != null)
			return false;
	} else if (!sentinelFileConfiguration.equals(other.sentinelFileConfiguration))
		return false;
	if (staticAttributeConfiguration == null) {
		if (other.staticAttributeConfiguration != null)
			return false;
	} else if (!staticAttributeConfiguration.equals(other.staticAttributeConfiguration))
		return false;
	if (systemProperties == null) {
		if (other.systemProperties != null)
			return false;
	} else if (!systemProperties.equals(other.systemProperties))
		return false;
	// Reached only when all eight lists are both null or equal in pairs.
	return true;
}


@Override
 public String toString() {
	  // Builds the text by concatenating each list, so each element appears through its own
	  // toString.
	  return "Configuration [environmentProperties=" + environmentProperties + ", systemProperties="
			  + systemProperties + ", staticAttributeConfiguration=" + staticAttributeConfiguration + ", externalFileConfiguration="
			  + externalFileConfiguration + ", sentinelFileConfiguration=" + sentinelFileConfiguration + ", applicationConfiguration=" + applicationConfiguration + ", manifestFileConfiguration=" + manifestFileConfiguration + "]";
}
//CHECKSTYLE:ON
}
