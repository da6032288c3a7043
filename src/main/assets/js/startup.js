// The app's script: the runtime loads it at start and then calls its global function main.
importScripts("./greeting.js");

var launched = false;

function main() {
	launched = true;
	var frmHome = new kony.ui.Form({id: "frmHome", title: "Runtime", skin: {backgroundColor: "ffffffff"}});
	var flxHome = new kony.ui.FlexContainer({id: "flxHome", width: "100%", height: "160dp", skin: {backgroundColor: "ffe8eaf6"}});
	flxHome.add(new kony.ui.Label({id: "lblGreeting", text: greeting("runtime"), centerX: "50%", top: "60dp",
		skin: {fontColor: "ff1a237e", fontSize: 24}}));
	frmHome.add(flxHome);
	frmHome.show();
	return greeting("runtime");
}
