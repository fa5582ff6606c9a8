/*
 * Fetches the install topic from the main server, where the modifiers are off, and from the server
 * whose preferences turn them all on. It checks that the page is untouched in the first case and
 * where each modifier places its output in the second.
 */
package com.ibm.ccl.ut.help.info;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The topic modifiers of com.ibm.ccl.ua.filtering.ui on the topics the help server sends.
 */
public class TopicModifiersTest {
	private static final String TOPIC = "/topic/com.ibm.test.doc/topics/install.html";

	@Test
	public void pageWithTheModifiersOffKeepsItsBytes() throws Exception {
		String page = HelpServer.main().get(TOPIC);
		// With the modifiers off, head and body must match the file as written, so the void tags
		// stay unclosed.
		assertTrue(page.contains("<meta charset=\"UTF-8\">\n<meta name=\"description\" content=\"How to install the product.\">\n"
			+ "<link rel=\"stylesheet\" href=\"../css/doc.css\" type=\"text/css\">\n<title>Install</title>\n"));
		assertTrue(page.contains("<h1>Install</h1>\n<p>Run the installer.<br>Then restart.</p>\n</body>\n</html>"));
		assertFalse(page.contains("rescope.js"));
	}

	@Test
	public void scopeModifierAddsTheScriptsToTheHead() throws Exception {
		// The lang parameter is expected to carry through into the translations script's URL.
		String page = HelpServer.modifiersOn().get(TOPIC + "?lang=fr");
		int rescope = page.indexOf("com.ibm.ccl.ua.filtering.ui/scripts/rescope.js\"");
		int messages = page.indexOf("/com.ibm.ut.common.web.TranslationsService/com.ibm.ut.common.Messages.js?lang=fr\"");
		// The scripts go after the title and before the head closes, with rescope first.
		assertTrue(page, page.indexOf("<title>Install</title>") < rescope && rescope < messages && messages < page.indexOf("</head>"));
	}

	@Test
	public void metadataModifierStartsTheBodyWithTheTopicsSubjects() throws Exception {
		HelpServer server = HelpServer.modifiersOn();
		String page = server.get(TOPIC);
		// The subject span opens the body with a link to the topic's toc.
		int span = page.indexOf("\n<span><a style=\"color:white;\" href=\"" + server.url + "/topic/com.ibm.test.doc/toc.xml\">");
		assertTrue(page, span > page.indexOf("<body>"));
		// Install's link comes first, then its subjects with their ditamap, and the span closes
		// before the topic's own heading.
		assertTrue(page.indexOf(">Install</a>", span) < page.indexOf(" - <span style=color:#F88017> Applied:linux (<a href=\"" + server.url
			+ "/com.ibm.ccl.ut.help.info.dita/ditamap?topic=/com.ibm.test.doc/doc.ditamap\">/doc.ditamap</a>)</span><br/></span>\n<h1>Install</h1>", span));
	}

	@Test
	public void tocLabelsShowTheSubjectsOnceTheTreeIsRead() throws Exception {
		HelpServer server = HelpServer.modifiersOn();
		// The tree is read through NavService first; the toc labels are checked only after that
		// read.
		server.get("/com.ibm.ccl.ut.help.info.service.NavService");
		String toc = server.get("/advanced/tocfragment?toc=/com.ibm.test.doc/toc.xml");
		assertTrue(toc, toc.contains("title=\"Install [linux]\""));
	}
}
