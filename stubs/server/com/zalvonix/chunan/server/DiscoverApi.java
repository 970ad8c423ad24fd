/*
 * Part of the server stand-in: the endpoints of discover: topics, likes, comments, pictures (section 6).
 */
package com.zalvonix.chunan.server;

class DiscoverApi extends Api {
	static void register(Server server) {
	}
}
