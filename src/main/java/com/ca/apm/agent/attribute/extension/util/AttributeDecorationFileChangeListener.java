package com.ca.apm.agent.attribute.extension.util;

import com.ca.agent.attribute.extension.config.AttributeDecorationConfiguration;

import java.io.File;

import org.apache.commons.io.monitor.FileAlterationListenerAdaptor;

/**
 * Listens to the watched directories and hands every created, changed or deleted file to the
 * configuration, which reloads and reports when the file is the JSON file or an external file.
 */
public class AttributeDecorationFileChangeListener extends FileAlterationListenerAdaptor {

	private AttributeDecorationConfiguration attributeDecorationConfig;

	public AttributeDecorationFileChangeListener(AttributeDecorationConfiguration attributeDecorationConfig) {
		this.attributeDecorationConfig = attributeDecorationConfig;
	}

	@Override
	public void onFileCreate(File file) {
		attributeDecorationConfig.checkIfChangedFileIsPresentInConfiguration(file);
	}

	@Override
	public void onFileChange(File file) {
		attributeDecorationConfig.checkIfChangedFileIsPresentInConfiguration(file);
	}

	@Override
	public void onFileDelete(File file) {
		attributeDecorationConfig.checkIfChangedFileIsPresentInConfiguration(file);
	}
}
