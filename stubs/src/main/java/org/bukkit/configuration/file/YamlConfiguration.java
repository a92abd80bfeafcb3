// Stand-in for the Bukkit server API, which no registry serves: only what this project calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Values under dotted paths ("a.b.c"), read from and written to YAML by SnakeYAML. A missing value
 * falls back to the defaults; with copyDefaults set, save writes the missing defaults too.
 */
public class YamlConfiguration {
	private Map<String, Object> root = new LinkedHashMap<String, Object>();
	private YamlConfiguration defaults;
	private final Options options = new Options();

	public class Options {
		private boolean copyDefaults;
		private String header;

		public Options copyDefaults(boolean value) {
			copyDefaults = value;
			return this;
		}

		public Options header(String value) {
			header = value;
			return this;
		}
	}

	public static YamlConfiguration loadConfiguration(File file) {
		if (!file.isFile()) {
			return new YamlConfiguration();
		}
		try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			return loadConfiguration(reader);
		} catch (IOException e) {
			System.err.println("Cannot load " + file + ": " + e);
			return new YamlConfiguration();
		}
	}

	public static YamlConfiguration loadConfiguration(Reader reader) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			Object data = new Yaml().load(reader);
			if (data instanceof Map) {
				config.root = section((Map<?, ?>) data);
			}
		} catch (RuntimeException e) {
			System.err.println("Cannot load configuration: " + e);
		}
		return config;
	}

	/** Keys such as 1: come back as numbers from YAML; paths name them as text. */
	private static Map<String, Object> section(Map<?, ?> map) {
		Map<String, Object> section = new LinkedHashMap<String, Object>();
		for (Map.Entry<?, ?> e : map.entrySet()) {
			Object value = e.getValue();
			section.put(String.valueOf(e.getKey()), value instanceof Map ? section((Map<?, ?>) value) : value);
		}
		return section;
	}

	public Object get(String path) {
		Object value = root;
		for (String key : path.split("\\.")) {
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		}
		// A section comes back here as a plain Map, whereas Bukkit's get returns a
		// ConfigurationSection for it.
		return value == null && defaults != null ? defaults.get(path) : value;
	}

	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String, Object> section = root;
		for (int i = 0; i < keys.length - 1; i++) {
			Object child = section.get(keys[i]);
			if (!(child instanceof Map)) {
				child = new LinkedHashMap<String, Object>();
				section.put(keys[i], child);
			}
			section = (Map<String, Object>) child;
		}
		if (value == null) {
			section.remove(keys[keys.length - 1]);
		} else {
			section.put(keys[keys.length - 1], value);
		}
	}

	public boolean contains(String path) {
		return get(path) != null;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	public void addDefault(String path, Object value) {
		if (defaults == null) {
			defaults = new YamlConfiguration();
		}
		defaults.set(path, value);
	}

	public void setDefaults(YamlConfiguration defaults) {
		this.defaults = defaults;
	}

	public Options options() {
		return options;
	}

	@SuppressWarnings("unchecked")
	private static void copyMissing(Map<String, Object> from, Map<String, Object> into) {
		for (Map.Entry<String, Object> e : from.entrySet()) {
			Object present = into.get(e.getKey());
			if (present == null) {
				into.put(e.getKey(), e.getValue() instanceof Map ? section((Map<?, ?>) e.getValue()) : e.getValue());
			} else if (present instanceof Map && e.getValue() instanceof Map) {
				copyMissing((Map<String, Object>) e.getValue(), (Map<String, Object>) present);
			}
		}
	}

	public void save(File file) throws IOException {
		if (options.copyDefaults && defaults != null) {
			copyMissing(defaults.root, root);
		}
		DumperOptions dumper = new DumperOptions();
		dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		StringBuilder text = new StringBuilder();
		if (options.header != null) {
			text.append("# ").append(options.header.replace("\n", "\n# ")).append("\n");
		}
		if (!root.isEmpty()) {
			text.append(new Yaml(dumper).dump(root));
		}
		if (file.getParentFile() != null) {
			Files.createDirectories(file.getParentFile().toPath());
		}
		Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
	}
}
