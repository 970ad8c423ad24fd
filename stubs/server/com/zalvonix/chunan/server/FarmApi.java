/*
 * Part of the server stand-in: the endpoints of the farm (section 8).
 */
package com.zalvonix.chunan.server;

class FarmApi extends Api {
	static void register(Server server) {
	}
}
