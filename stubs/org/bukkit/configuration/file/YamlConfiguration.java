// Stand-in for Bukkit's YamlConfiguration over the bspfsystems port.
package org.bukkit.configuration.file;

import java.io.File;
import java.util.Set;

public class YamlConfiguration {
	
	org.bspfsystems.yamlconfiguration.file.YamlConfiguration yaml = new org.bspfsystems.yamlconfiguration.file.YamlConfiguration();
	
	public void load(File file) throws Exception {
		yaml.load(file);
	}
	
	public Set<String> getKeys(boolean deep){
		return yaml.getKeys(deep);
	}
	
	public String getString(String path){
		return yaml.getString(path);
	}

}
