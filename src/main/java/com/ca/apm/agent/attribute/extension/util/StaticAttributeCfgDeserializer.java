/*
 * Builds a StaticAttributeConfiguration from a JSON object for the Gson instance in
 * AttributeDecorationUtil. It reads attributeName and merges the "values" and "value" keys into
 * one list of strings, taking each key as either an array or a single element.
 */
package com.ca.apm.agent.attribute.extension.util;

import com.ca.apm.agent.attribute.extension.model.StaticAttributeConfiguration;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class StaticAttributeCfgDeserializer implements JsonDeserializer<StaticAttributeConfiguration> {
	@Override
	public StaticAttributeConfiguration deserialize(
	  JsonElement json, Type typeOfT,
	  JsonDeserializationContext context) {
		 // Entries from "values" are added before those from "value", e.g.
		 // {"values":["a","b"],"value":"c"} gives [a, b, c].
		 List<String> valuesList = new ArrayList<String>();
		 StaticAttributeConfiguration newStaticCfg = new StaticAttributeConfiguration();
	    JsonObject obj = json.getAsJsonObject();
	    if(obj != null) {
	    	JsonElement values = obj.get("values");
	    	JsonElement value = obj.get("value");
	    	JsonElement attributeName = obj.get("attributeName");
	    	if(attributeName != null) {
	    		newStaticCfg.setAttributeName(attributeName.getAsString());
	    	}
	    	if (values != null) {
				if (values.isJsonArray()) {
					JsonArray arrayElements = values.getAsJsonArray();
					for (int i = 0; i < arrayElements.size(); i++) {
						// Each array element is converted with getAsString, so arrays of numbers
						// or booleans become their string forms.
						valuesList.add(arrayElements.get(i).getAsString());
					}
				} else {
					valuesList.add(values.getAsString());
				}
	    	}
	    	
	    	
	    	 if(value != null) {
	    		 if ( value.isJsonArray()) {
	    			 JsonArray arrayElements = value.getAsJsonArray();
	                 for(int i =0 ; i<arrayElements.size(); i++) {
	                	 valuesList.add(arrayElements.get(i).getAsString());
	                 }
	         }
	         else{
	        	 valuesList.add(value.getAsString());   
	         }
	    	}
	    	 // Set even when neither key exists, giving an empty list rather than null.
	    	 newStaticCfg.setValues(valuesList); 
	    }	 
	    return newStaticCfg;
	   }
}
