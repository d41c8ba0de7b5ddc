/*
 * Static helpers for the attribute decoration extension. They build one lazily created Gson that
 * decodes StaticAttributeConfiguration with StaticAttributeCfgDeserializer, get a feedback logger
 * from the agent (or a standalone channel in test mode or without an agent), escape attribute
 * strings, and flatten a JSON file into key/value pairs. readJsonFile parses the file, clears the
 * shared jsonMap and hands its entries to parseUnknownJsonFormat, which recurses through nested
 * objects and arrays via addJsonArrayElementsToMap. Every caller receives that same map instance,
 * so the next read replaces what an earlier caller holds.
 */
package com.ca.apm.agent.attribute.extension.util;

import com.ca.agent.attribute.extension.config.AttributeDecorationConfigFromProperties;
import com.ca.apm.agent.attribute.extension.model.StaticAttributeConfiguration;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.wily.introscope.agent.AgentNotAvailableException;
import com.wily.introscope.agent.AgentShim;
import com.wily.util.feedback.ApplicationFeedback;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.feedback.Module;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class AttributeDecorationUtil {

	/**
	 * Character class of the characters escapeString replaces with an underscore: parentheses,
	 * backslash, slash, dollar, braces, asterisk, equals, ampersand, caret, colon and pipe.
	 */
	private static final String INVALID_CHARACTER_REGEX = "[()\\\\/${}*=&^:|]";


	private static final int ESCAPED_STRING_LENGTH = 128;

	/**
	 * Set only by getLogger; checkIfEqualsNumberOfPropertiesAreConfigured reads this field
	 * directly, so getLogger must have run before it.
	 */
	private static IModuleFeedbackChannel logger = null;
	private static Module sModule = new Module("AttributeDecoration");

	private static JsonParser parser = new JsonParser();
	/**
	 * This map is shared by every call. readJsonFile clears it, and parseUnknownJsonFormat fills it
	 * and returns this same instance.
	 */
	private static Map<String, String> jsonMap = new HashMap<String, String>();
	private static Gson gsonInstance;
	private static GsonBuilder builder = new GsonBuilder();
	/**
	 * Matches any single character outside ASCII letters and digits.
	 */
	private static Pattern pattern = Pattern.compile("[^a-zA-Z0-9]");

	private static Boolean isTestAgent = false;

	private AttributeDecorationUtil() {

	}
	
	  /**
	   * The adapter is registered on the shared builder before create, so every fromJSON and
	   * toJSON call goes through StaticAttributeCfgDeserializer.
	   */
	  private static Gson getGsonInstance() {
		    if (gsonInstance == null) {
		    	builder.registerTypeAdapter(StaticAttributeConfiguration.class,
		          new StaticAttributeCfgDeserializer());		     
		    	gsonInstance = builder.create();
		    }
		    return gsonInstance;
		  }
	
	public static Module getModule() {
		return sModule;
	}

	/**
	 * Logger from agent
	 * 
	 * @return logger
	 */
	public static IModuleFeedbackChannel getLogger() {
		// Each call reassigns the shared logger, and in test mode or with no agent it builds a
		// fresh ApplicationFeedback.
		try {
			if (Boolean.FALSE.equals(isTestAgent) && AgentShim.getAgent() != null) {
				logger = AgentShim.getAgent().IAgent_getModuleFeedback();
			}else {
				logger=new ApplicationFeedback("Attribute Decoration Junit Testing");
			}
		} catch (AgentNotAvailableException e) {
			logger = new ApplicationFeedback("Attribute Decoration Junit Testing");
			logger.error("Failed to get agent in AttributeDecorationUtil");
		}
		return logger;
	}

	public static Boolean getIsTestAgent() {
		return isTestAgent;
	}

	public static void setIsTestAgent(Boolean isTestAgent) {
		AttributeDecorationUtil.isTestAgent = isTestAgent;
	}


	public static <T> T fromJSON(String json, Class<T> className) {
		return getGsonInstance().fromJson(json, className);
	}
	
	public static <T> T fromJSON(Reader reader, Class<T> className) {
		return getGsonInstance().fromJson(reader, className);
	}


	public static String toJSON(Object atcAttribute){
		return getGsonInstance().toJson(atcAttribute);
	}
	public static Reader fileReader(String jsonFileName) throws FileNotFoundException{
		return new FileReader(jsonFileName);
	}

	/**
	 * string escape invalid chars
	 * 
	 * @param unescapedString
	 * @return the escaped string (with invalid chars replaced, truncated to 128 chars)
	 */
	public static String escapeString(String unescapedString) {
		// A null input yields an empty string rather than null.
		String escapedString = "";
		if (unescapedString != null) {
			escapedString = unescapedString.replaceAll(INVALID_CHARACTER_REGEX, "_");
			// Replacement runs before truncation, e.g. "a/b:c" becomes "a_b_c", and a
			// 200-character result keeps only its first 128 characters.
			if (escapedString.length() > ESCAPED_STRING_LENGTH) {
				return escapedString.substring(0, ESCAPED_STRING_LENGTH);
			}
		}
		return escapedString;
	}
	
	public static void logDebug (Module sModule ,String debugMsg) {
		if (getLogger().isDebugEnabled(sModule)){
			getLogger().debug(debugMsg);
		}
	}
	
	public static boolean isNullOrEmpty(String s) {
		if (s == null || s.trim().isEmpty()) {
			return true;
		}
		return false;
	}
	
	public static Map<String, String> readJsonFile(String file) {

		Map<String, String> map = null;
		FileReader fileReader = null;
		try {
		logDebug(sModule,"Reading JSON file:" +file);
		
		fileReader = new FileReader(file);
		
	     // The file's top-level value is expected to be a JSON object.
	     JsonObject object = (JsonObject) parser.parse(fileReader);
	    
	    
	     Set<Map.Entry<String, JsonElement>> keys = object.entrySet();
	     // The map stays null when the object is empty, and also after a syntax or I/O error, so
	     // callers must handle null.
	     if(keys.isEmpty()) {
	    	 getLogger().error(sModule,"Empty JSON Object");
	     }else {
	    	 // Cleared first because the recursion below only adds to the shared map.
	    	 jsonMap.clear();
	  	     map = parseUnknownJsonFormat(keys);
	  	     logDebug(sModule,"Json to Map : " +map );
	     }
	   } catch (JsonSyntaxException ex) {
		   getLogger().error(sModule,"Not a valid json file:"+ex.getMessage());
       }catch(IOException ex) {
     	  getLogger().error(sModule,"Input File Does not Exists."+ex.getMessage());
       } finally {
    	   try {
    		   if (fileReader != null) {
    			   fileReader.close();
    		   }
    	   } catch (IOException ignore) {
    		   //intentionally left blank
    	   }
       }
	 
	     
	     return map;
	}
	 
	 public static Map<String, String> parseUnknownJsonFormat(Set<Map.Entry<String, JsonElement>> keys){
		 
		 // Keys of nested objects are stored without their parent key, so a name repeated at
		 // different depths keeps whichever value is visited last.
		 for (Map.Entry<String, JsonElement> entry : keys){
			 
			 	String keyEntry = entry.getKey();
			 	logDebug(sModule,keyEntry +" : " );
			 	JsonElement valuesEntry = entry.getValue();
			 	if(valuesEntry.isJsonNull()) {
			 		logDebug(sModule,"Values:"+valuesEntry);
			 		// A JSON null has no string value; its text "null" is stored.
			 		jsonMap.put(keyEntry, valuesEntry.toString());
			     }else if (valuesEntry.isJsonPrimitive()) {
			    	 logDebug(sModule,"Primitive Value:"+valuesEntry);
			    	 jsonMap.put(keyEntry, valuesEntry.getAsString());
			     }else if(valuesEntry.isJsonArray()) {
			    	  JsonArray array = valuesEntry.getAsJsonArray();
			    	 for (int i = 0; i < array.size(); i++) {
			    		 addJsonArrayElementsToMap(array, jsonMap, keyEntry);
			          }
			     }else if(valuesEntry.isJsonObject()) {
			     	 parseUnknownJsonFormat(valuesEntry.getAsJsonObject().entrySet());
			      }
			  }
		 return jsonMap;
	 }
	 
	 /**
	  * Primitive elements are stored under key plus "-" plus index, e.g. "tags":["x","y"] gives
	  * tags-0=x and tags-1=y; object elements are flattened into the same map, and nested arrays
	  * and JSON nulls are skipped.
	  */
	 private static void addJsonArrayElementsToMap(JsonArray array, Map<String, String> jsonMap, String keyEntry) {
		    for (int i = 0; i < array.size(); i++) {
		    	 if(array.get(i) != null && array.get(i).isJsonObject()) {
		    	  JsonObject obj =   array.get(i).getAsJsonObject();
		    	  if(obj != null) {
		    	    
		    		  parseUnknownJsonFormat(obj.entrySet());
		    	  }
			 }
		    	 if(array.get(i) != null && array.get(i).isJsonPrimitive()) {
					 jsonMap.put(keyEntry+"-"+i,array.get(i).getAsString());
				   }
		    }
	  }

	public static Boolean checkIfContainsNonAlphanumeric(String propertyValue) {
		// True if any character is outside ASCII letters and digits, e.g. "abc_1" gives true and
		// "" gives false.
		return pattern.matcher(propertyValue).find();
	}

	public static Boolean checkIfEqualsNumberOfPropertiesAreConfigured(int configSize, int propertySize,
			String message) {
		// To check if number of properties are configured or not
		// The result is true when the counts differ, and only then is the message logged.
		Boolean countsDiffer = configSize != propertySize;
		// Warns when no properties were given while an external JSON file is present.
		if (propertySize == 0 && Boolean.TRUE.equals(AttributeDecorationConfigFromProperties.getExternalJsonFileExists())) {
			logger.warn(AttributeDecorationUtil.sModule, "For Json Files no need to configure advance section");
		}
		if (Boolean.TRUE.equals(countsDiffer)) {
			logger.warn(AttributeDecorationUtil.sModule, message);
		}
		return countsDiffer;
	}
}
