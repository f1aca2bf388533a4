package com.galberio.jdbcimporter;

import com.galberio.commons.ui.properties.AbstractConfigurableElement;

import java.util.ArrayList;
import java.util.List;

/**
 * The JDBC connection settings of a project: options "driver", "url", "user", "password", "schema" and
 * "vmargs". The separate-VM importer needs AbstractConfigurableElement on its classpath too.
 */
public class JDBCConnectionProperties extends AbstractConfigurableElement {
	private static final String[] ARGUMENT_KEYS = { "driver", "url", "user", "password", "schema" };

	public JDBCConnectionProperties() {
		super(null);
	}

	/**
	 * Takes every "key=value" element, split at the first '='; other elements are ignored.
	 */
	public JDBCConnectionProperties(List<String> args) {
		super(null);
		for (String arg : args) {
			int split = arg.indexOf('=');
			if (split >= 0)
				getOptions().setProperty(arg.substring(0, split), arg.substring(split + 1));
		}
	}

	/**
	 * The schema pattern, or null for all schemas.
	 */
	public String getSchema() {
		return getOptions().getProperty("schema");
	}

	public void setSchema(String schema) {
		if (schema == null)
			getOptions().remove("schema");
		else
			getOptions().setProperty("schema", schema);
	}

	public String getVmArgs() {
		return getOptions().getProperty("vmargs");
	}

	/**
	 * The connection settings as "key=value" elements, for the separate-VM importer.
	 */
	public List<String> getArgumentList() {
		List<String> args = new ArrayList<String>();
		for (String key : ARGUMENT_KEYS) {
			String value = getOptions().getProperty(key);
			if (value != null)
				args.add(key + "=" + value);
		}
		return args;
	}

	@Override
	public String toString() {
		return "JDBCConnectionProperties[driver=" + getOptions().getProperty("driver") + ", url="
				+ getOptions().getProperty("url") + ", user=" + getOptions().getProperty("user") + ", schema="
				+ getSchema() + "]";
	}
}
