<%@ page contentType="text/plain; charset=UTF-8" import="com.ibm.ccl.ut.help.info.service.parser.WelcomeParser" %><%
	/* Test helper: what WelcomeParser reads of the topic that the "topic" parameter names. */
	WelcomeParser parser = new WelcomeParser(request.getParameter("topic"));
%><%= parser.getTitle() %>
<%= parser.getCSSLinks() %>
<%= parser.getPreview() %>
