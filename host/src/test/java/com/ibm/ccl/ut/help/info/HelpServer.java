package com.ibm.ccl.ut.help.info;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test fixture: a help server started by the README's start.sh on a free 127.0.0.1 port, once per
 * name for the whole test run, and stopped by its process id when the run ends.
 */
public class HelpServer {
	static final String DOC = "src/test/resources/com.ibm.test.doc";
	static final String METADATA = "src/test/resources/com.ibm.test.metadata";
	private static final Map<String, HelpServer> servers = new HashMap<String, HelpServer>();
	private static final HttpClient client = HttpClient.newHttpClient();

	final int port;
	final String url;

	/** The doc bundle with the filter topics of the metadata bundle, modifiers off. */
	static HelpServer main() throws Exception {
		return start("main", null, DOC, METADATA);
	}

	/** The doc bundle alone, with every option of the topic modifiers on. */
	static HelpServer modifiersOn() throws Exception {
		File ini = new File("target/modifiers-on.ini");
		Files.writeString(ini.toPath(), "com.ibm.ccl.ua.filtering.ui/rescope=true\n"
			+ "com.ibm.ccl.ua.filtering.ui/showInTopic=true\ncom.ibm.ccl.ua.filtering.ui/showInToc=true\n");
		return start("on", null, DOC, "-plugincustomization", ini.getAbsolutePath());
	}

	/**
	 * Starts the named server unless it runs already. helpBasePrefs, when given, is written to the
	 * instance preferences of org.eclipse.help.base before the start.
	 */
	static synchronized HelpServer start(String name, String helpBasePrefs, String... args) throws Exception {
		HelpServer server = servers.get(name);
		if (server == null) {
			server = new HelpServer(name, helpBasePrefs, args);
			servers.put(name, server);
		}
		return server;
	}

	private HelpServer(String name, String helpBasePrefs, String[] args) throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		url = "http://127.0.0.1:" + port + "/help";
		File run = new File("target/run-" + name).getAbsoluteFile();
		if (run.exists()) Files.walk(run.toPath()).sorted(Comparator.reverseOrder()).map(p -> p.toFile()).forEach(File::delete);
		if (helpBasePrefs != null) {
			File prefs = new File(run, "workspace/.metadata/.plugins/org.eclipse.core.runtime/.settings/org.eclipse.help.base.prefs");
			prefs.getParentFile().mkdirs();
			Files.writeString(prefs.toPath(), helpBasePrefs);
		}
		List<String> command = new ArrayList<String>(Arrays.asList("bash", "../start.sh"));
		command.addAll(Arrays.asList(args));
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true)
			.redirectOutput(new File("target/run-" + name + ".log"));
		builder.environment().put("PORT", String.valueOf(port));
		builder.environment().put("RUN_DIR", run.getPath());
		long pid = builder.start().pid();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> ProcessHandle.of(pid).ifPresent(ProcessHandle::destroy)));
		for (int i = 0; i < 120; i++) {
			try {
				if (status("GET", "/index.jsp") == 200) return;
			} catch (java.io.IOException e) {
				// not listening yet
			}
			Thread.sleep(500);
		}
		throw new IllegalStateException("The help server '" + name + "' did not start; see target/run-" + name + ".log");
	}

	/** The body of a GET of path, below /help, with the given header name and value pairs. */
	String get(String path, String... headers) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url + path));
		for (int h = 0; h < headers.length; h += 2) request.header(headers[h], headers[h + 1]);
		return client.send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	int status(String method, String path) throws Exception {
		HttpRequest request = HttpRequest.newBuilder(URI.create(url + path)).method(method, HttpRequest.BodyPublishers.noBody()).build();
		return client.send(request, HttpResponse.BodyHandlers.discarding()).statusCode();
	}
}
