<%@ page contentType="text/html; charset=UTF-8" import="com.ibm.ccl.ut.help.info.service.parser.ITopicParser" %><%
	/* The preview of a topic, from the parser that InfoService puts in the "info" attribute. */
	ITopicParser info = (ITopicParser) request.getAttribute("info");
%><html>
<head>
<% if (info != null) { %>
<title><%= info.getTitle() %></title>
<meta name="description" content="<%= info.getDescription().replace("\"", "&quot;") %>"/>
<%	if (info.getCSSLinks() != null) for (Object link : info.getCSSLinks()) { %><%= link %>
<%	} %>
<% } %>
</head>
<body>
<% if (info != null) { %><%= info.getPreview() %><% } %>
</body>
</html>
