/*
 * Exports GroupManager user-to-group assignments for one configured world into a plain-text
 * users.txt in the plugin's data folder, then can POST a password to a configured URL. runGSync
 * does both steps. It runs on a repeating async timer started in onEnable and on a new thread for
 * the gsync command. Because it is synchronized, overlapping runs wait for one another.
 */
package net.torravio.GSync;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class GSync extends JavaPlugin {
	
	public static GSync plugin;
	File gmFile = null;
    
	@Override
	public void onEnable(){
		plugin = this;
		// The path is GroupManager's data folder, then worlds, then the configured world name in
		// lower case, then users.yml; runGSync reloads it on every run.
		gmFile = new File(getServer().getPluginManager().getPlugin("GroupManager").getDataFolder().getAbsoluteFile() + File.separator + "worlds" + File.separator + getConfig().getString("world").toLowerCase() + File.separator + "users.yml");
		saveDefaultConfig();
		// The interval setting is in minutes: multiplying by 60 seconds and 20 ticks per second
		// gives ticks, so 5 becomes 6000, with the first run at delay 0.
		getServer().getScheduler().runTaskTimerAsynchronously(this, new Runnable(){public void run(){
			runGSync();
		}}, 0, getConfig().getInt("interval") * 60L * 20L);
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String cmdLabel, String[] args){
		if (cmdLabel.equalsIgnoreCase("gsync")){
			// A separate thread keeps the file and network work off the thread handling the
			// command.
			new Thread(this::runGSync).start();
			return true;
		}
		return false;
	}
	
	public synchronized void runGSync(){
		
		getLogger().info("Updating file...");
		
		try {
			File f = new File(getDataFolder(), "users.txt");
			if (f.exists()){
				f.delete();
			}
			f.createNewFile();
			FileWriter fw = new FileWriter(f.getAbsoluteFile());
			StringBuilder content = new StringBuilder();
			BufferedWriter bw = new BufferedWriter(fw);
			YamlConfiguration y = new YamlConfiguration();
			y.load(gmFile);
			// getKeys(true) returns full nested paths, so only keys shaped like users.steve.group
			// are kept, each written as a line such as steve|admin.
			for (String k : y.getKeys(true)){
				String[] a = k.split("\\.");
				if (a.length == 3){
					if (a[0].equalsIgnoreCase("users") && a[2].equalsIgnoreCase("group")){
						content.append(a[1] + "|" + y.getString(k) + "\n");
					}
				}
			}
			bw.write(content.toString());
			bw.close();
		}
		catch (Exception ex){
			ex.printStackTrace();
			getLogger().info("An error occurred while performing the scheduled group file update");
		}
		// The notify step runs even when the file update failed.
		if (getConfig().getBoolean("notify")){
			try {
				getLogger().info("Notifying webserver...");
				// The body is a single form field p holding the URL-encoded pass setting.
				String urlParameters = "p=" + URLEncoder.encode(getConfig().getString("pass"), "UTF-8");
				URL url = new URL(getConfig().getString("url")); 
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();           
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setInstanceFollowRedirects(false); 
				conn.setRequestMethod("POST"); 
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded"); 
				conn.setRequestProperty("charset", "utf-8");
				conn.setRequestProperty("Content-Length", Integer.toString(urlParameters.getBytes().length));
				conn.setUseCaches (false);
				DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
				wr.writeBytes(urlParameters);
				wr.flush();
				wr.close();
				int response = conn.getResponseCode();
				conn.disconnect();
				// Codes 300 through 599 count as failures, so redirects, which are not followed,
				// are logged as warnings too.
				if (response >= 300 && response <= 599){
					getLogger().warning("Failed with HTTP response code " + response);
				}
				else {
					getLogger().info("Succeeded with HTTP response code " + response); 					
				}
			}
			catch (Exception ex){
				ex.printStackTrace();
				getLogger().warning("Failed to notify webserver!");
			}
		}
	}

}
