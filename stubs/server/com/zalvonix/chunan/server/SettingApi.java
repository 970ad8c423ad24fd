/*
 * Part of the server stand-in: the endpoints of settings: version, feedback, recommended apps (section 9).
 */
package com.zalvonix.chunan.server;

class SettingApi extends Api {
	static void register(Server server) {
	}
}
