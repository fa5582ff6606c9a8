package com.ibm.ccl.ut.help.info;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A server with no documentation of its own, pointed by its preferences at two others: the main
 * one, whose metadata service answers, one whose metadata service has no topics to list, and a
 * third center that doesn't answer. The first center's protocol is mistyped, so it has no address.
 */
public class RemoteCentersTest {
	private static HelpServer main;
	private static HelpServer local;

	@BeforeClass
	public static void start() throws Exception {
		main = HelpServer.main();
		int on = HelpServer.modifiersOn().port;
		int closed;
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		local = HelpServer.start("remote", "remoteHelpOn=true\nremoteHelpName=typo,main,on,closed\n"
			+ "remoteHelpHost=127.0.0.1,127.0.0.1,127.0.0.1,127.0.0.1\nremoteHelpPort=" + closed + "," + main.port + "," + on + "," + closed + "\n"
			+ "remoteHelpPath=/help,/help,/help,/help\nremoteHelpProtocol=htp,http,http,http\nremoteHelpICEnabled=true,true,true,true\n");
	}

	@Test
	public void subjectsOfTheRemoteCentersAreShown() throws Exception {
		String xml = local.get("/com.ibm.ccl.ut.help.info.dita/xml");
		assertTrue(xml, xml.contains("<info\n      href=\"/com.ibm.test.doc/topics/install.html\"\n      title=\"Install\"\n      type=\"topic\">\n"
			+ "    <direct>\n      <subject name=\"linux\"/>\n    </direct>\n"));
		String nav = local.get("/com.ibm.ccl.ut.help.info.dita/nav?topic=/com.ibm.test.doc/topics/install.html");
		assertTrue(nav, nav.contains(">Install</a><a style=\"color:white;\" href=\"" + local.url + "/topic/com.ibm.test.doc/topics/install.html\">"));
		assertTrue(nav.contains("<span style=color:#F88017> Applied:linux</span>"));
	}

	@Test
	public void remoteTocLinksAreSetOnTheMatchingEntries() throws Exception {
		String text = local.get("/com.ibm.ccl.ut.help.info.service.NavService");
		assertTrue(text, text.contains("-->Extra\n       HREF:     /com.ibm.test.doc/topics/extra.html\n       Element:  "));
		assertTrue(text.contains("\n       LinkTo:   toc.xml#more\n"));
	}

	@Test
	public void metadataServiceSubjectsComeWithTheirDitamap() throws Exception {
		String xml = local.get("/com.ibm.ccl.ut.help.info.service.NavService/com.ibm.test.doc/topics/install.html", "Accept", "text/xml");
		assertTrue(xml, xml.contains("<metadata ditamap=\"" + main.url
			+ "/com.ibm.ccl.ut.help.info.service.DitamapService/com.ibm.test.doc/doc.ditamap\" name=\"linux\"/>"));
	}

	@Test
	public void centerWithoutMetadataServiceGivesItsSubjectExport() throws Exception {
		// Only the center whose metadata service has nothing to list gives aix, from its subject export.
		String text = local.get("/com.ibm.ccl.ut.help.info.service.NavService");
		assertTrue(text, text.contains("---->Commands\n         HREF:     /com.ibm.test.doc/topics/commands.html\n"));
		assertTrue(text.contains("         Metadata: [aix]\n"));
		assertFalse(main.get("/com.ibm.ccl.ua.filtering.services.servlets.MetadataService").contains("aix"));
	}
}
