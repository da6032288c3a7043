// The app's script: the runtime loads it at start and then calls its global function main.
importScripts("./greeting.js");

var launched = false;

function main() {
	launched = true;
	return greeting("runtime");
}
