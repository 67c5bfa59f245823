// Shared helpers of the wizard's pages: JSON calls, form fields and the task progress rows.

function enc(o) {
	var p = [];
	for (var k in o)
		p.push(encodeURIComponent(k) + "=" + encodeURIComponent(o[k]));
	return p.join("&");
}

// POSTs the parameters and hands the parsed JSON answer (or null) to done
function call(url, params, done) {
	var x = new XMLHttpRequest();
	x.open("POST", url, true);
	x.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
	x.onload = function () {
		var r = null;
		try { r = JSON.parse(x.responseText); } catch (e) {}
		done(r);
	};
	x.send(params);
}

function esc(s) {
	return String(s).replace(/&/g, "&amp;").replace(/</g, "&lt;").replace(/'/g, "&#39;").replace(/"/g, "&quot;");
}

function input(label, name, value, type) {
	return "<label>" + label + " <input type='" + (type || "text") + "' name='" + name + "' id='" + name +
		"' value='" + esc(value == null ? "" : value) + "'></label><br>";
}

// A check box per [label, bit]; bitsOf adds up the checked ones
function boxes(prefix, list) {
	var h = "";
	for (var i = 0; i < list.length; i++)
		h += "<label><input type='checkbox' class='" + prefix + "' value='" + list[i][1] + "'> " + list[i][0] + "</label><br>";
	return h;
}

function bitsOf(prefix) {
	var sum = 0, b = document.getElementsByClassName(prefix);
	for (var i = 0; i < b.length; i++)
		if (b[i].checked) sum += parseInt(b[i].value);
	return sum;
}

function formParams(form) {
	return new URLSearchParams(new FormData(form)).toString();
}

function blurb() {
	call("../OpenVMSBlurbServlet", "ReqType=OpenVMSBlurb", function (r) {
		if (r) document.getElementById("blurb").textContent = r.bladesFact;
	});
}

// Starts a task per blade ({Name, Index}) and polls each until it is done or failed
function runTasks(jobType, prefix, cancelType, blades) {
	var rows = "", running = blades.length;
	for (var i = 0; i < blades.length; i++)
		rows += "<p>" + esc(blades[i].Name) + ": <span id='pct" + blades[i].Index + "'>0</span>% <span id='txt" +
			blades[i].Index + "'></span></p>";
	document.getElementById("tasks").innerHTML = rows;
	blurb();
	var facts = setInterval(blurb, 20000);
	var ended = function () { if (--running == 0) clearInterval(facts); };
	blades.forEach(function (b) {
		var id = prefix + b.Index;
		var show = function (r) {
			if (r == null) return true;
			document.getElementById("pct" + b.Index).textContent = r.Percent;
			document.getElementById("txt" + b.Index).textContent = r.Text;
			return r.Status != "1" || r.Percent == "100";
		};
		call("../OpenVMSTaskServlet", enc({ Operation: "Start", JobType: jobType, ReqId: id }), function (r) {
			if (show(r)) { ended(); return; }
			var timer = setInterval(function () {
				call("../OpenVMSTaskServlet", enc({ Operation: "Status", JobType: jobType, ReqId: id }), function (r) {
					if (show(r)) { clearInterval(timer); ended(); }
				});
			}, 3000);
		});
	});
	document.getElementById("cancel").onclick = function () {
		call("../OpenVMSTaskServlet", enc({ Operation: "Cancel", JobType: cancelType, ReqId: prefix }), function (r) {
			if (r) document.getElementById("msg").textContent = r.Msg;
		});
	};
	document.getElementById("close").onclick = function () {
		call("../OpenVMSTaskServlet", enc({ Operation: "Cleanup", JobType: jobType, ReqId: prefix }), function () {
			location = "MyStart.jsp";
		});
	};
}
