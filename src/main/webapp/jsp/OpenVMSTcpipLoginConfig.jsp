<%@ page contentType="text/html;charset=UTF-8" %>
<% session.setAttribute("com.hp.GalteVo.CurrentPage", "OpenVMSTcpipLoginConfig"); %>
<!DOCTYPE html>
<html>
<head><title>Configure TCP/IP Services</title><script src="wizard.js"></script></head>
<body>
<h1>Configure TCP/IP Services</h1>
<form id="form" method="post" action="../PageHandlerServlet">
	<div id="blades"></div>
	<p id="msg"></p>
	<input type="submit" value="Next">
</form>
<script>
var count = 0;
// The services at their bit positions in OpenVMSMPClient
var services = ["DHCP client", "FTP client and server", "NFS client and server", "REXEC/RSH client", "RLOGIN client and server",
	"SMTP client", "SSH client and server", "TELNET client and server", "TELNETSYM client", "BIND server", "BOOTP server",
	"FINGER server", "IMAP server", "LBROKER server", "LPR/LPD server", "METRIC server", "LOCKD server", "NTP server",
	"PC-NFS server", "POP server", "PORTMAPPER server", "RMT server", "XDM server", "TFTP server", "SNMP server"];
call("../OpenVMSUIHelper", "ReqType=TcpipLoginConfig", function (r) {
	var h = "", list = [];
	for (var b = 0; b < services.length; b++)
		list.push([services[b], 1 << b]);
	count = r.MP.length;
	for (var i = 0; i < count; i++) {
		h += "<fieldset><legend>" + esc(r.MP[i].Name) + "</legend>";
		h += input("MP user", "unameMPLogin_" + i, r.MPUser) + input("MP password", "pwordMPLogin_" + i, "", "password");
		h += input("OpenVMS user", "unameConsoleLogin_" + i, r.OpenVMSUser) + input("OpenVMS password", "pwordConsoleLogin_" + i, "", "password");
		h += "<label>Interface <select name='interface_" + i + "' id='interface_" + i + "'></select></label>";
		h += " <button type='button' onclick='listInterfaces(" + i + ")'>List interfaces</button> <span id='ifmsg" + i + "'></span><br>";
		h += boxes("TCPIPService" + i, list);
		h += input("Host name", "hostname_" + i, "") + input("SNMP contact", "snmpContact_" + i, "") + input("SNMP location", "snmpLocation_" + i, "");
		h += "<p>Without DHCP:</p>" + input("Address", "ip_" + i, "") + input("Domain", "domain_" + i, "") + input("Gateway", "gateway_" + i, "");
		h += input("Subnet mask", "subnet_" + i, "") + input("Broadcast", "broadcast_" + i, "");
		h += input("Name server 1", "ns1_" + i, "") + input("Name server 2", "ns2_" + i, "") + input("Name server 3", "ns3_" + i, "") + input("Name server 4", "ns4_" + i, "");
		h += "</fieldset>";
	}
	document.getElementById("blades").innerHTML = h;
});
function value(id) {
	return document.getElementById(id).value;
}
// Lists the blade's LAN interfaces into its choice, polling the task until they are there
function listInterfaces(i) {
	var p = { JobType: "GetInterface", ReqId: "GIFP" + i, unameMP: value("unameMPLogin_" + i), pwordMP: value("pwordMPLogin_" + i),
		unameSys: value("unameConsoleLogin_" + i), pwordSys: value("pwordConsoleLogin_" + i) };
	var msg = document.getElementById("ifmsg" + i);
	msg.textContent = "Listing...";
	var poll = function (r) {
		if (r && r.Status == "1" && r.Percent == "100") {
			var h = "";
			for (var k = 0; k < r.Text.length; k++)
				h += "<option>" + esc(r.Text[k].Interface) + "</option>";
			document.getElementById("interface_" + i).innerHTML = h;
			msg.textContent = "";
		} else if (r && r.Status == "1") {
			msg.textContent = "Listing... " + r.Percent + "%";
			p.Operation = "Status";
			setTimeout(function () { call("../OpenVMSTaskServlet", enc(p), poll); }, 3000);
		} else
			msg.textContent = r ? r.Text : "No answer";
	};
	p.Operation = "Start";
	call("../OpenVMSTaskServlet", enc(p), poll);
}
document.getElementById("form").onsubmit = function () {
	var form = this, p = { ReqType: "SetupTcpipServices" };
	for (var i = 0; i < count; i++) {
		p["TCPIPService" + i] = bitsOf("TCPIPService" + i);
		if (value("interface_" + i) == "") {
			document.getElementById("msg").textContent = "List the interfaces of each blade first.";
			return false;
		}
	}
	call("../OpenVMSUIHelper", enc(p), function (r) {
		if (r && r.Status == "true") form.submit();
		else document.getElementById("msg").textContent = r ? r.errMsg : "No answer";
	});
	return false;
};
</script>
</body>
</html>
