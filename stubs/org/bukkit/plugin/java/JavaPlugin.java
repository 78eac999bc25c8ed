// Stand-in for the Bukkit server; main starts the plugin.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.bspfsystems.yamlconfiguration.file.YamlConfiguration;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public class JavaPlugin {
	
	File dataFolder;
	
	public static void main(String[] args) throws Exception {
		JavaPlugin plugin = enable(new File("plugins"));
		Scanner in = new Scanner(System.in);
		while (in.hasNextLine()){
			if (!plugin.onCommand(null, null, in.nextLine(), null)){
				System.out.println("Unknown command.");
			}
		}
		System.exit(0);
	}
	
	public static JavaPlugin enable(File plugins) throws Exception {
		YamlConfiguration description = YamlConfiguration.loadConfiguration(new InputStreamReader(JavaPlugin.class.getResourceAsStream("/plugin.yml")));
		JavaPlugin plugin = (JavaPlugin)Class.forName(description.getString("main")).newInstance();
		plugin.dataFolder = new File(plugins, description.getString("name"));
		plugin.onEnable();
		return plugin;
	}
	
	public void onEnable(){
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String cmdLabel, String[] args){
		return false;
	}
	
	public JavaPlugin getServer(){
		return this;
	}
	
	public JavaPlugin getPluginManager(){
		return this;
	}
	
	public JavaPlugin getScheduler(){
		return this;
	}
	
	/**
	 * Unlike Bukkit, which returns the loaded plugin or null, this builds a new bare plugin whose
	 * only state is a data folder beside this one.
	 */
	public JavaPlugin getPlugin(String name){
		JavaPlugin plugin = new JavaPlugin();
		plugin.dataFolder = new File(dataFolder.getParentFile(), name);
		return plugin;
	}
	
	public void runTaskTimerAsynchronously(JavaPlugin plugin, Runnable task, long delay, long period){
		Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(task, delay * 50, period * 50, TimeUnit.MILLISECONDS);
	}
	
	public File getDataFolder(){
		return dataFolder;
	}
	
	public Logger getLogger(){
		return Logger.getLogger(dataFolder.getName());
	}
	
	/**
	 * Rereads config.yml on every call, where Bukkit caches the config until reloadConfig.
	 */
	public YamlConfiguration getConfig(){
		saveDefaultConfig();
		return YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
	}
	
	public void saveDefaultConfig(){
		File file = new File(dataFolder, "config.yml");
		if (!file.exists()){
			try {
				dataFolder.mkdirs();
				Files.copy(getClass().getResourceAsStream("/config.yml"), file.toPath());
			}
			catch (Exception ex){
				ex.printStackTrace();
			}
		}
	}

}
