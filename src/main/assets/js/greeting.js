// Imported by startup.js with importScripts.
function greeting(name) {
	return "Hello, " + name;
}
