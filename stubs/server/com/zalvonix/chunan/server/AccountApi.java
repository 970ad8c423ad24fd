/*
 * Part of the server stand-in: the endpoints of accounts and the user centre (endpoints.md section 1).
 */
package com.zalvonix.chunan.server;

class AccountApi extends Api {
	static void register(Server server) {
	}
}
