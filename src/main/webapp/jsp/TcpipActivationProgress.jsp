<%@ page contentType="text/html;charset=UTF-8" %>
<% session.setAttribute("com.hp.GalteVo.CurrentPage", "TcpipActivationProgress"); %>
<!DOCTYPE html>
<html>
<head><title>TCP/IP Activation Progress</title><script src="wizard.js"></script></head>
<body>
<h1>TCP/IP Activation Progress</h1>
<div id="tasks"></div>
<p id="msg"></p>
<button id="cancel">Cancel</button> <button id="close">Close</button>
<p id="blurb"></p>
<script>
// The blades with services, each with its index in the full list
call("../OpenVMSUIHelper", "ReqType=TcpipLoginConfig", function (all) {
	call("../OpenVMSUIHelper", "ReqType=TcpipActivation", function (r) {
		var blades = [], j = 0;
		for (var i = 0; i < r.MP.length; i++) {
			while (all.MP[j].Name != r.MP[i].Name)
				j++;
			blades.push({ Name: r.MP[i].Name, Index: j++ });
		}
		runTasks("ActivateTcpip", "TAPB", "TAP", blades);
	});
});
</script>
</body>
</html>
