<%@ page contentType="text/html;charset=UTF-8" %>
<% session.setAttribute("com.hp.GalteVo.CurrentPage", "OpenVMSLicenseLogin"); %>
<!DOCTYPE html>
<html>
<head><title>Install Licences</title><script src="wizard.js"></script></head>
<body>
<h1>Install Licences</h1>
<form id="form" method="post" action="../PageHandlerServlet">
	<div id="blades"></div>
	<p id="msg"></p>
	<input type="submit" value="Next">
</form>
<script>
var count = 0;
call("../OpenVMSUIHelper", "ReqType=License", function (r) {
	var h = "";
	count = r.MP.length;
	for (var i = 0; i < count; i++) {
		h += "<fieldset><legend>" + esc(r.MP[i].Name) + "</legend>";
		h += input("MP user", "unameMPLogin_" + i, r.MPUser) + input("MP password", "pwordMPLogin_" + i, "", "password");
		h += input("OpenVMS user", "unameConsoleLogin_" + i, r.OpenVMSUser) + input("OpenVMS password", "pwordConsoleLogin_" + i, "", "password");
		h += "<label>PAK command procedure<br><textarea id='pak" + i + "' rows='8' cols='80'></textarea></label></fieldset>";
	}
	document.getElementById("blades").innerHTML = h;
});
// Each blade's PAK is checked in turn; the form goes on when every one is accepted
function check(i, form) {
	var p = enc({ ReqType: "ValidatePAKCommand", PAKIndex: i, PAKCommand: document.getElementById("pak" + i).value, PAKCommandEnd: "true" });
	call("../OpenVMSUIHelper", p, function (r) {
		if (r && r.Status == "true") form.submit();
		else if (r && r.Status == "OK") check(i + 1, form);
		else document.getElementById("msg").textContent = r ? r.errMsg : "No answer";
	});
}
document.getElementById("form").onsubmit = function () {
	check(0, this);
	return false;
};
</script>
</body>
</html>
