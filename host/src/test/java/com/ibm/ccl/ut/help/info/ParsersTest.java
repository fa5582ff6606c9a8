/*
 * Checks the helpers beneath the pages directly: the stream that copies output, the welcome parser
 * through a served page, the ditamap href and subject rules, the cycle and merge rules of
 * navigation elements, and list merging.
 */
package com.ibm.ccl.ut.help.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.ccl.ut.help.info.dita.DitamapParser;
import com.ibm.ccl.ut.help.info.nav.NavElem;
import com.ibm.ccl.ut.help.info.nav.NavInfoManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The parsers and rules that the pages rest on.
 */
public class ParsersTest {

	@Test
	public void multiPrintStreamWritesToEachStream() {
		ByteArrayOutputStream a = new ByteArrayOutputStream();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		PrintStream out = new MultiPrintStream(new PrintStream[] { new PrintStream(a), new PrintStream(b) });
		// A non-ASCII string and a single byte write must both reach each stream unchanged.
		out.print("héllo");
		out.write('!');
		out.flush();
		assertEquals("héllo!", a.toString());
		assertEquals("héllo!", b.toString());
	}

	@Test
	public void welcomeParserReadsTitleStylesAndHeadings() throws Exception {
		// The welcome page prints what was read: the title, the style links as a list, then the
		// headings.
		String read = HelpServer.main().get("/com.ibm.test.doc/welcome.jsp?topic=/com.ibm.test.doc/topics/index_main.html");
		assertEquals("Index\n[<link rel=\"stylesheet\" href=\"PLUGINS_ROOT/com.ibm.help.common.resources.doc/css/help.css\" type=\"text/css\"/>]\n"
			+ "<div id=\"helpindex\"><h2 style=\"font-size:1em;\">Index</h2><h3 style=\" font-size:1em;\">Getting started</h3></div>\n", read);
	}

	@Test
	public void ditamapReferencesBecomeTopicHrefsAndSubjectNames() {
		DitamapParser parser = new DitamapParser("p", "/doc.ditamap");
		// Backslashes become slashes, the anchor is dropped, .dita becomes .html and the plugin id
		// goes in front: topics\run.dita#s1 gives /p/topics/run.html.
		assertEquals("/p/topics/run.html", parser.formatHREF("topics\\run.dita#s1"));
		assertEquals("/p/topics/run.html", parser.formatHREF("topics/run.html"));
		assertEquals("/p/topics/run.html", parser.formatHREF("topics/more/../run.dita"));
		// The subject is the file name up to its first dot, without folders:
		// subjects/os/linux.v2.dita gives linux.
		assertEquals("linux", parser.formatSubject("subjects/os/linux.v2.dita"));
	}

	@Test
	public void navElementsRefuseCyclesAndMergeEqualChildren() {
		NavElem root = NavElem.getElem("/p/a.html", "A", "topic");
		NavElem child = NavElem.getElem("/p/b.html", "B", "topic");
		NavElem grandChild = NavElem.getElem("/p/c.html", "C", "topic");
		root.addChild(child);
		child.addChild(grandChild);
		grandChild.addChild(root);
		// Adding root under its own descendant is refused, so grandChild stays a leaf while the
		// ancestry still holds.
		assertTrue(grandChild.getChildren().isEmpty());
		assertTrue(grandChild.isDescendantOf(root) && root.isAncestorOf(grandChild));
		// An element with another label but the same href and type is another element.
		NavElem group = NavElem.getElem(null, "Group", "topic");
		group.addChild(NavElem.getElem("/p/d.html", "D", "topic"));
		root.addChild(group);
		List<NavElem> hrefd = new ArrayList<NavElem>();
		NavInfoManager.instance.getHrefdChildren(hrefd, root);
		// The group has no href, so it is skipped and its child D is collected in its place.
		assertEquals(Arrays.asList(child, NavElem.getElem("/p/d.html", "D", "topic")), hrefd);
	}

	@Test
	public void mergedListsKeepTheFirstOrderAndAddOnlyNewItems() {
		// Duplicates already in the first list stay, and from the second list only c is new.
		assertEquals(Arrays.asList("a", "b", "a", "c"), ElementInfoServlet.mergeLists(Arrays.asList("a", "b", "a"), Arrays.asList("c", "b")));
		List<String> only = Arrays.asList("x");
		// With a null first list, the second list itself is returned.
		assertTrue(ElementInfoServlet.mergeLists(null, only) == only);
	}
}
