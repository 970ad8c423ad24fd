/*
 * Part of the server stand-in: the endpoints of orders, refunds, the merchant centre, payment (sections 3, 4 payment).
 */
package com.zalvonix.chunan.server;

class OrderApi extends Api {
	static void register(Server server) {
	}
}
