/*
 * Keeps a fixed array of transform slots built by createElement, plus the index of the current
 * one. push steps up and calls combineWith on the new slot with the slot below; pop steps down;
 * reset returns to slot zero and resets it.
 */
package com.nornetor.b.r.transform;

public abstract class ValueStack {
	private Transform[] elements;
	protected Transform current;
	private int index;
	private int size;
	
	protected abstract Transform createElement();
	
	protected final void initialize(int size){
		// size must be at least 1, because slot 0 becomes current straight after filling.
		elements = new Transform[this.size=size];
		for(int i=0;i<size;i++){
			elements[i]=this.createElement();
		}
		
		this.setCurrent(elements[0]);
	}
	
	protected void setCurrent(Transform current){
		this.current=current;
	}
	
	public final Transform getCurrent(){
		return this.current;
	}
	
	public void reset(){
		index=0;
		this.setCurrent(elements[index]);
		this.current.reset();
	}
	
	protected void advance(){
		this.setCurrent(elements[++index]);
	}
	
	public Transform push(){
		advance();
		this.current.combineWith(elements[index-1]);
		return this.current;
	}
	
	public void pop(){
		this.setCurrent(elements[--index]);
	}
	
	
}
