/*
 * Each ScreenHost adds one of these. Ranking an AppScreen whose row isn't 2000 copies host slot 1
 * into it under bit 2048 and slot 0 under bit 4096; every rank is 0.
 */
package com.nornetor.app.screen;

import com.nornetor.b.core.Node;

class ScreenUpdater extends Node {
	final ScreenHost host;

	public ScreenUpdater(ScreenHost h) {
		this.host = h;
	}

	@Override
	public int rank(Object agent) {
		if (agent instanceof AppScreen) {
			AppScreen screen = (AppScreen) agent;

			int type = screen.getPriorityIndex();

			if (type != 2000) {
				if (screen.hasAnyBits(3,
						2048))
					screen.setSlot(1,
							this.host.getSlotData(1));

				if (screen.hasAnyBits(3,
						4096))
					screen.setSlot(0,
							this.host.getSlotData(0));
			}
		}

		return 0;
	}
}
