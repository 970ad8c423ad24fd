/*
 * Part of the server stand-in: the endpoints of home, products, shops, search, favourites, nearby shops (sections 2, 7).
 */
package com.zalvonix.chunan.server;

class ShopApi extends Api {
	static void register(Server server) {
	}
}
