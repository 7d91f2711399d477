/*
 * Passes its actor to any EntityConsumer handed to rank; other values are ignored and rank always
 * returns 0.
 */
package com.nornetor.world.entity;

import com.nornetor.b.core.Node;

class ActorDispatcher extends Node {
	
	private ActorEntity actor;
	
	
	@Override
	public int rank(Object v) {
		if (v instanceof EntityConsumer) {
			EntityConsumer pc = (EntityConsumer) v;
			pc.accept(actor);
		}
		return 0;
	}
	
	
}
