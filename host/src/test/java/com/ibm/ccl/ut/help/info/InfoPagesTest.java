/*
 * Checks the HTML, RSS, XML, text and JSON that the info servlets and services return from the
 * shared main server, which holds the test doc bundle and the metadata bundle. Each test requests
 * a path under /help and looks for exact fragments of markup. A change in whitespace, attribute
 * order or escaping in a servlet therefore breaks the matching assertion. Every test reads the one
 * server started in start.
 */
package com.ibm.ccl.ut.help.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.xpath.XPathFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * The pages, feeds and services of com.ibm.ccl.ut.help.info in the running help server.
 */
public class InfoPagesTest {
	/**
	 * HelpServer.main returns the same running server for the whole test run, so starting it here
	 * costs only once.
	 */
	private static HelpServer server;
	/**
	 * Bundle path of the test docs, with its leading slash; topic links are built as server.url +
	 * /topic + doc + the topic path.
	 */
	private static String doc;

	@BeforeClass
	public static void start() throws Exception {
		server = HelpServer.main();
		doc = "/com.ibm.test.doc";
	}

	@Test
	public void navServletShowsEveryTocWithItsSubtree() throws Exception {
		assertEquals(200, server.status("GET", "/com.ibm.ccl.ut.help.info.nav"));
		String page = server.get("/com.ibm.ccl.ut.help.info.nav");
		// A topic link points back at the nav servlet with the topic's href, so the page can be
		// walked topic by topic.
		assertTrue(page.contains("<a href=\"" + server.url + "/com.ibm.ccl.ut.help.info.nav?topic=" + doc + "/topics/linux.html\">Install on Linux</a>"));
		assertTrue(page.contains("Reference<br/>"));
		// The link_to toc and the linked toc sit one level below the root that holds the anchor and the link.
		assertTrue(page.contains("<br/>&nbsp;&nbsp;<a style=\"color:white;\" href=\"" + server.url + "/topic" + doc + "/toc_extra.xml\">"));
		assertTrue(page.contains("<br/>&nbsp;&nbsp;<a style=\"color:white;\" href=\"" + server.url + "/topic" + doc + "/toc_linked.xml\">"));
		// Exactly one Extras link is allowed, so the tree may show that toc only once.
		assertEquals(1, count(page, ">Extras</a>"));
	}

	@Test
	public void navServletListsTheElementsOfATopicUnderTheirAncestors() throws Exception {
		String page = server.get("/com.ibm.ccl.ut.help.info.nav?topic=" + doc + "/topics/linux.html&refresh=true");
		assertTrue(page.contains("<p>1 topics found (underlined)"));
		// The ancestor Install link must come before the underlined match, so the found topic is
		// listed beneath its ancestors.
		assertTrue(page.indexOf(">Install</a>") < page.indexOf("<span style=\"text-decoration:underline\"><a href=\"" + server.url
			+ "/com.ibm.ccl.ut.help.info.nav?topic=" + doc + "/topics/linux.html\">Install on Linux</a>"));
		// An unknown topic gives a page that ends right after the body tag opens, with no list and
		// no closing tags.
		assertTrue(server.get("/com.ibm.ccl.ut.help.info.nav?topic=/none.html").endsWith("\t<body>\n"));
	}

	@Test
	public void ditamapNavShowsTheSubjectsOfEachElement() throws Exception {
		String page = server.get("/com.ibm.ccl.ut.help.info.dita/nav");
		assertTrue(page.contains(">Install</a><a style=\"color:white;\" href=\"" + server.url + "/topic" + doc + "/topics/install.html\">"));
		// Each subject is followed by the ditamap that applies it, linked through the ditamap
		// servlet; doc.substring(1) drops the leading slash, and the literal slash puts it back.
		assertTrue(page.contains("Applied:linux (<a href=\"" + server.url + "/com.ibm.ccl.ut.help.info.dita/ditamap?topic=/" + doc.substring(1) + "/doc.ditamap\">/doc.ditamap</a>)"));
		// Reached through an anchorref
		assertTrue(page.contains("Applied:aix ("));
		// Subjects that reach an element from elsewhere in the tree are listed under Ancestor,
		// each naming the element it comes from, here Install.
		assertTrue(page.contains("Ancestor: linux (<a href=\"" + server.url + "/com.ibm.ccl.ut.help.info.dita/nav?topic=" + doc + "/topics/install.html\">Install</a>), aix ("));
		String topic = server.get("/com.ibm.ccl.ut.help.info.dita/nav?topic=" + doc + "/topics/linux.html");
		assertTrue(topic.contains("Install on Linux</a><a"));
		// On the Install on Linux page, linux is also listed under Descendant, with a link to
		// Install's nav page.
		assertTrue(topic.contains("Descendant: linux (<a href=\"" + server.url + "/com.ibm.ccl.ut.help.info.dita/nav?topic=" + doc + "/topics/install.html\">Install</a>)"));
	}

	@Test
	public void ditamapServletFeedsAndServesTheDitamaps() throws Exception {
		String feed = server.get("/com.ibm.ccl.ut.help.info.dita/ditamap");
		// The feed's description counts the ditamaps found, and one is expected from the test doc
		// bundle.
		assertTrue(feed.contains("<description>1 ditamaps(s) found.</description>"));
		assertTrue(feed.contains("<link>" + server.url + "/com.ibm.ccl.ut.help.info.dita/ditamap?topic=" + doc + "/doc.ditamap</link>"));
		// Item descriptions carry HTML as numeric character references, so <b>linux</b> arrives
		// fully encoded, slash included.
		assertTrue(feed.contains("&#60;b&#62;linux&#60;&#47;b&#62;"));
		assertTrue(server.get("/com.ibm.ccl.ut.help.info.dita/ditamap?topic=" + doc + "/doc.ditamap").contains("<subjectref href=\"subjects/linux.dita\"/>"));
		// A topic path that climbs out of the bundle with .. segments is answered with 404 instead
		// of a file.
		assertEquals(404, server.status("GET", "/com.ibm.ccl.ut.help.info.dita/ditamap?topic=" + doc + "/topics/../../x/doc.ditamap"));
	}

	@Test
	public void xmlServletExportsTheSubjects() throws Exception {
		String xml = server.get("/com.ibm.ccl.ut.help.info.dita/xml");
		// An element's own subjects appear under direct, and the export's exact line breaks and
		// indentation are matched.
		assertTrue(xml.contains("<info\n      href=\"" + doc + "/topics/install.html\"\n      title=\"Install\"\n      type=\"topic\">\n"
			+ "    <direct>\n      <subject name=\"linux\"/>\n    </direct>\n    </info>"));
		// Subjects that come from other elements of the tree are grouped as descendant or
		// ancestor.
		assertTrue(xml.contains("title=\"Install on Linux\"\n      type=\"topic\">\n    <descendant>\n      <subject name=\"linux\"/>"));
		assertTrue(xml.contains("title=\"Reference\"\n      type=\"topic\">\n    <ancestor>\n      <subject name=\"aix\"/>"));
		// The toc's label has an ampersand and quotes.
		assertEquals("Test & \"Guide\"", XPathFactory.newInstance().newXPath().evaluate("/help/info[@type='toc']/@title",
			new InputSource(new StringReader(xml))));
	}

	@Test
	public void elementInfoFeedsTheAffectedElements() throws Exception {
		// Managers are named by class in a comma-separated list, and the servlet loads each one
		// and merges the elements they report.
		String feed = server.get("/elementinfo?managers=com.ibm.ccl.ut.help.info.dita.DitamapInfoManager,com.ibm.ccl.ut.help.info.nav.NavInfoManager");
		// Three links have extended info across the two managers.
		assertTrue(feed.contains("<description>3 link(s) found with extended info.</description>"));
		assertTrue(feed.contains("<title>Install</title>\n<link>" + server.url + "/topic" + doc + "/topics/install.html</link>"));
		// The description is encoded down to colons, brackets, dots and hyphens, so the expected
		// text spells each of them as a numeric reference.
		assertTrue(feed.contains("Applied&#58; &#60;&#47;b&#62;&#60;br&#47;&#62; &#45; DitamapInfoManager&#46;SUBJECTS&#58; &#91;linux&#93;"));
		assertTrue(feed.contains("Descendant of&#58;"));
		// CHILDREN from NavInfoManager
		assertTrue(feed.contains("CHILDREN&#58; &#91;&#47;com&#46;ibm&#46;test&#46;doc&#47;topics&#47;linux&#46;html&#93;"));
		// A class that is not a manager adds nothing, but the feed still comes, with zero links.
		assertTrue(server.get("/elementinfo?managers=java.lang.Object").contains("<description>0 link(s) found"));
		// Without the managers parameter the body is empty.
		assertEquals("", server.get("/elementinfo"));
	}

	@Test
	public void infoServicePreviewsATopic() throws Exception {
		// The accept parameter asks for the compact preview, and the next request sends the same
		// type as an Accept header instead.
		String preview = server.get("/com.ibm.ccl.ut.help.info.service.InfoService?topic=" + doc + "/topics/install.html&accept=application/x-oslc-compact+xml");
		assertTrue(preview.contains("<title>Install</title>"));
		assertTrue(preview.contains("<link rel=\"stylesheet\" href=\"../css/doc.css\" type=\"text/css\"/>"));
		assertTrue(preview.contains("<div><h2>Install</h2><p>How to install the product.</p></div>"));
		String index = server.get("/com.ibm.ccl.ut.help.info.service.InfoService?topic=" + doc + "/topics/index_main.html",
			"Accept", "application/x-oslc-compact+xml");
		// The index topic writes its help.css link under PLUGINS_ROOT, and the preview rewrites it
		// to this bundle's copy.
		assertTrue(index.contains("href=\"../../com.ibm.ccl.ut.help.info/css/help.css\""));
		assertTrue(index.contains("<p><h3>Getting started</h3></p>"));
		// With neither the parameter nor the header, no preview is given and the body is empty.
		assertEquals("", server.get("/com.ibm.ccl.ut.help.info.service.InfoService?topic=" + doc + "/topics/install.html"));
		// Only GET is served, and the other methods get 405.
		for (String method : new String[] { "POST", "PUT", "DELETE" })
			assertEquals(405, server.status(method, "/com.ibm.ccl.ut.help.info.service.InfoService"));
	}

	@Test
	public void navServiceGivesTheTreeAsXmlOrText() throws Exception {
		// Accept: text/xml selects the XML form; without that header the same service returns the
		// indented text form read below.
		String xml = server.get("/com.ibm.ccl.ut.help.info.service.NavService", "Accept", "text/xml");
		assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<help><info"));
		// XPath reads the title, so the escaped ampersand and quotes are checked by meaning, not
		// by their spelling in the markup.
		assertEquals("Test & \"Guide\"", XPathFactory.newInstance().newXPath().evaluate("/help/info/@title", new InputSource(new StringReader(xml))));
		assertTrue(xml.contains("<child href=\"" + server.url + doc + "/topics/install.html\"/>"));
		// A topic path after the service name gives that topic's node with its metadata.
		String install = server.get("/com.ibm.ccl.ut.help.info.service.NavService" + doc + "/topics/install.html", "Accept", "text/xml");
		Matcher ditamap = Pattern.compile("<metadata ditamap=\"([^\"]*)\" name=\"linux\"/>").matcher(install);
		assertTrue(install, ditamap.find());
		// The ditamap link is absolute, so the server url is cut off before get adds it back.
		assertTrue(server.get(ditamap.group(1).substring(server.url.length())).contains("<map title=\"Test map\">"));
		String text = server.get("/com.ibm.ccl.ut.help.info.service.NavService");
		assertTrue(text.contains("-->Install\n       HREF:     " + doc + "/topics/install.html\n"));
		assertTrue(text.contains("       Metadata: [linux]\n---->Install on Linux\n"));
	}

	@Test
	public void pluginServiceListsTheBundles() throws Exception {
		String json = server.get("/com.ibm.ccl.ut.help.info.service.PluginService");
		// Each item's id is the bundle's symbolic name and version joined by an underscore, and
		// its label is the name.
		assertTrue(json.startsWith("{\"identifier\":\"id\",\"label\":\"name\",\"items\":[{"));
		assertTrue(json.contains("{\"id\":\"com.ibm.ccl.ut.help.info_1.0.0\",\"name\":\"com.ibm.ccl.ut.help.info\",\"version\":\"1.0.0\"}"));
		// POST is answered too, unlike InfoService.
		assertEquals(200, server.status("POST", "/com.ibm.ccl.ut.help.info.service.PluginService"));
	}

	private static int count(String text, String part) {
		// A split with limit -1 keeps trailing empty pieces, so a match at the very end still
		// counts: "x>Extras</a>" splits into "x" and "", giving 2 - 1 = 1.
		return text.split(Pattern.quote(part), -1).length - 1;
	}
}
