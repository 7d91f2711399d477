/*
 * Callback that receives an ActorEntity, as ActorDispatcher delivers it.
 */
package com.nornetor.world.entity;

public interface EntityConsumer {
	
	public void accept(ActorEntity e);
	
}
