/*
 * Part of the server stand-in: the endpoints of balance, top-up, points, exchange, 兑兑换, red packets, wallet and withdrawals (sections 4, 5).
 */
package com.zalvonix.chunan.server;

class WalletApi extends Api {
	static void register(Server server) {
	}
}
