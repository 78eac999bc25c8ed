/*
 * Runs the plugin end to end in a temporary plugins folder, with a GroupManager users file and a
 * GSync config aimed at a local HTTP server, then checks what the server receives, the exported
 * user list and the result of each command.
 */
package net.torravio.GSync;

import static org.junit.Assert.*;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Scanner;
import java.util.concurrent.SynchronousQueue;

import org.bukkit.plugin.java.JavaPlugin;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class GSyncTest {
	
	@Test(timeout = 10000)
	public void enableNotifyAndCommand() throws Exception {
		Path plugins = Files.createTempDirectory("plugins");
		Files.write(Files.createDirectories(plugins.resolve("GroupManager/worlds/world")).resolve("users.yml"), "users:\n  ann:\n    group: Admin\n    subgroups: []\n  bob:\n    group: Default\n".getBytes());
		// The queue hands each posted line straight to take, so every assert on a post waits until
		// the plugin has actually sent one.
		SynchronousQueue<String> posts = new SynchronousQueue<>();
		// Port 0 lets the OS choose a free port, which is read back when the config is written.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			try {
				posts.put(new Scanner(exchange.getRequestBody()).nextLine());
			}
			catch (InterruptedException ex){
			}
			exchange.sendResponseHeaders(200, -1);
		});
		server.start();
		Files.write(Files.createDirectories(plugins.resolve("GSync")).resolve("config.yml"), ("world: World\ninterval: 10\nnotify: true\nurl: http://localhost:" + server.getAddress().getPort() + "/\npass: a&b+c\n").getBytes());
		JavaPlugin.enable(plugins.toFile());
		// The password a&b+c arrives URL-encoded, with & as %26 and + as %2B.
		assertEquals("p=a%26b%2Bc", posts.take());
		assertEquals("ann|Admin\nbob|Default\n", new String(Files.readAllBytes(plugins.resolve("GSync/users.txt"))));
		assertTrue(GSync.plugin.onCommand(null, null, "GSync", null));
		assertEquals("p=a%26b%2Bc", posts.take());
		assertFalse(GSync.plugin.onCommand(null, null, "other", null));
	}

}
