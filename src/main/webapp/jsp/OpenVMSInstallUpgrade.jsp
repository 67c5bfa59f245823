<%@ page contentType="text/html;charset=UTF-8" %>
<% session.setAttribute("com.hp.GalteVo.CurrentPage", "OpenVMSInstallUpgrade"); %>
<!DOCTYPE html>
<html>
<head><title>OpenVMS Install/Upgrade</title><script src="wizard.js"></script></head>
<body>
<h1 id="title">OpenVMS Install/Upgrade</h1>
<form id="form" method="post" action="../PageHandlerServlet">
	<div id="blades"></div>
	<p id="msg"></p>
	<input type="submit" value="Next">
</form>
<script>
var opts;
// The cbBits flags that OpenVMSMPClient tests
var flags = [["Client address from DHCP", 0x1], ["Create/validate boot options", 0x2], ["Disk structure bit 0x4", 0x4],
	["Disk structure bit 0x8 (both: ODS-5 with hard links)", 0x8], ["DECnet Phase IV", 0x10], ["DECnet-Plus", 0x20],
	["DECwindows Motif", 0x40], ["TCP/IP Services", 0x80], ["WBEM Services", 0x100], ["Daylight saving time in effect", 0x200]];
call("../OpenVMSUIHelper", "ReqType=InstallUpgradeOptions", function (r) {
	opts = r;
	var install = r.Operation == "INSTALL_OPENVMS", vMedia = r.isVMedia == "true", h = "";
	document.getElementById("title").textContent = (install ? "Install" : "Upgrade") + " OpenVMS" + (vMedia ? " from virtual media" : "");
	for (var i = 0; i < r.MP.length; i++) {
		h += "<fieldset><legend>" + esc(r.MP[i].Name) + "</legend>";
		h += input("MP user", "mpLogin_" + i, r.MPUser) + input("MP password", "mpPwdId_" + i, "", "password");
		h += input("Timeout (minutes)", "timeout_" + i, r.Timeout) + input("Target disk", "dskName_" + i, "");
		if (!vMedia) {
			h += input("InfoServer address", "SIP" + i, "") + input("Service name", "serviceNameId_" + i, r.ServiceName);
			h += input("Loader location", "loaderLocationId_" + i, r.LoaderLocation) + input("OpenVMS version", "vmsVersionId_" + i, "V8.4");
			h += input("Gateway", "GIP" + i, "") + input("Subnet mask", "MASK" + i, "") + input("Client address", "CIP" + i, "");
		}
		if (install) {
			h += input("Volume label", "volumeLabel_" + i, "") + input("SCS node name", "scsNodeName_" + i, "");
			h += input("SYSTEM password", "syspwdName_" + i, "", "password") + input("DECnet address", "DECNET" + i, "");
			h += input("SCSSYSTEMID", "SCSSYSTEMID" + i, "") + input("Time zone menu answers (comma separated)", "tzVMS" + i, "");
			h += input("Time differential factor", "tdf" + i, "");
		}
		h += boxes("cbBits" + i, flags) + "</fieldset>";
	}
	document.getElementById("blades").innerHTML = h;
});
document.getElementById("form").onsubmit = function () {
	var form = this, p = formParams(form) + "&ReqType=tzLoadVerifyIP";
	for (var i = 0; i < opts.MP.length; i++)
		p += "&" + enc({ ["cbBits" + i]: bitsOf("cbBits" + i) });
	call("../OpenVMSUIHelper", p, function (r) {
		if (r && r.Status == "true") form.submit();
		else document.getElementById("msg").textContent = r ? r.errMsg : "No answer";
	});
	return false;
};
</script>
</body>
</html>
