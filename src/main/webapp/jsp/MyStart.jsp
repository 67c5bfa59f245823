<%@ page contentType="text/html;charset=UTF-8" %>
<%
	// On submit the launch values go into the session, where PageHandlerServlet's entry branch
	// reads them.
	String task = request.getParameter("task");
	if (task != null) {
		int count = 0;
		while (count < 8 && request.getParameter("MPIP" + count) != null && !request.getParameter("MPIP" + count).equals(""))
			count++;
		session.setAttribute("com.hp.GalteVo.CurrentPage", task);
		session.setAttribute("com.hp.GalteVo.MPCount", Integer.toString(count));
		session.setAttribute("com.hp.GalteVo.MxUser", request.getParameter("MxUser"));
		session.setAttribute("com.hp.GalteVo.Media", task.endsWith("vMedia") ? "vMedia" : "LAN");
		session.setAttribute("com.hp.GalteVo.MPTask", task.endsWith("License") ? "INSTALL_LICENSE"
				: task.endsWith("Tcpip") ? "CONFIGURE_TCPIP" : "INSTALL_UPGRADE_OPENVMS");
		session.setAttribute("com.hp.GalteVo.Operation", task.startsWith("MyStartUpgrade") ? "UPGRADE_OPENVMS"
				: task.startsWith("MyStartInstall") && !task.endsWith("License") ? "INSTALL_OPENVMS" : null);
		for (int i = 0; i < count; i++) {
			session.setAttribute("com.hp.GalteVo.MPName" + i, request.getParameter("MPName" + i));
			session.setAttribute("com.hp.GalteVo.MPIP" + i, request.getParameter("MPIP" + i));
		}
		response.sendRedirect(response.encodeRedirectURL("../PageHandlerServlet"));
		return;
	}
%>
<!DOCTYPE html>
<html>
<head><title>OpenVMS Provisioning</title></head>
<body>
<h1>OpenVMS Provisioning</h1>
<form method="post" action="<%= request.getContextPath() %>/jsp/MyStart.jsp">
	<label>Task
	<select name="task">
		<option value="MyStartInstall">Install OpenVMS from an InfoServer</option>
		<option value="MyStartUpgrade">Upgrade OpenVMS from an InfoServer</option>
		<option value="MyStartInstallvMedia">Install OpenVMS from virtual media</option>
		<option value="MyStartUpgradevMedia">Upgrade OpenVMS from virtual media</option>
		<option value="MyStartInstallLicense">Install licences</option>
		<option value="MyStartConfigureTcpip">Configure TCP/IP Services</option>
	</select></label><br>
	<label>User <input name="MxUser" value="admin"></label>
	<table>
		<tr><th>Blade</th><th>MP name</th><th>MP address</th></tr>
<% for (int i = 0; i < 8; i++) { %>
		<tr><td><%= i + 1 %></td><td><input name="MPName<%= i %>"></td><td><input name="MPIP<%= i %>"></td></tr>
<% } %>
	</table>
	<input type="submit" value="Next">
</form>
</body>
</html>
