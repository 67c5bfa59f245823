<%@ page contentType="text/html;charset=UTF-8" %>
<% session.setAttribute("com.hp.GalteVo.CurrentPage", "LicenseInstallProgress"); %>
<!DOCTYPE html>
<html>
<head><title>Licence Installation Progress</title><script src="wizard.js"></script></head>
<body>
<h1>Licence Installation Progress</h1>
<div id="tasks"></div>
<p id="msg"></p>
<button id="cancel">Cancel</button> <button id="close">Close</button>
<p id="blurb"></p>
<script>
call("../OpenVMSUIHelper", "ReqType=OpenVMSInstallProgress", function (r) {
	var blades = [];
	for (var i = 0; i < r.MP.length; i++)
		blades.push({ Name: r.MP[i].Name, Index: i });
	runTasks("InstallLicense", "LIPB", "LIP", blades);
});
</script>
</body>
</html>
