/*
 * Reads and writes YAML with SnakeYAML as Bukkit does, but keeps nested maps as plain maps instead
 * of turning them into sections.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/** Stand-in for a YAML configuration, read and written by SnakeYAML. */
public class YamlConfiguration extends FileConfiguration {

	@SuppressWarnings("unchecked")
	public void loadFromString(String contents) throws InvalidConfigurationException {
		Object loaded;
		try {
			loaded = new Yaml().load(contents);
		} catch (YAMLException e) {
			throw new InvalidConfigurationException(e);
		}
		if (loaded != null && !(loaded instanceof Map)) {
			throw new InvalidConfigurationException("Top level is not a map");
		}
		values = loaded == null ? new LinkedHashMap<String, Object>() : withStringKeys((Map<Object, Object>) loaded);
	}

	@Override
	public void save(File file) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		file.getAbsoluteFile().getParentFile().mkdirs();
		Files.write(file.toPath(), new Yaml(options).dump(values).getBytes(StandardCharsets.UTF_8));
	}

	/** YAML reads keys such as 1 as numbers; paths name them as text. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> withStringKeys(Map<Object, Object> map) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		for (Map.Entry<Object, Object> entry : map.entrySet()) {
			Object value = entry.getValue();
			result.put(String.valueOf(entry.getKey()), value instanceof Map ? withStringKeys((Map<Object, Object>) value) : value);
		}
		return result;
	}
}
