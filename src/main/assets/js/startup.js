// The app's script: the runtime loads it at start and then calls its global function main.
importScripts("./greeting.js");

var launched = false;

function main() {
	launched = true;
	var frmHome = new kony.ui.Form({id: "frmHome", title: "Runtime", skin: {backgroundColor: "ffffffff"}});
	// the Label widget is there once its view (KonyLabel) is in the build
	if (kony.ui.Label) {
		frmHome.add(new kony.ui.Label({id: "lblGreeting", text: greeting("runtime"), skin: {fontColor: "ff1a237e", fontSize: 24}}));
	}
	frmHome.show();
	return greeting("runtime");
}
