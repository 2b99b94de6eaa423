/*
 * Mutable holder for three values of independent types; callers read and write the public fields
 * directly.
 */
package com.fendalia.allcodexk.common.core;

/**
 * Plain holder of three values.
 */
public class Triplet<A,B,C>{
	public A first;
	public B second;
	public C third;

	public Triplet(A first,B second,C third){
		this.first=first;
		this.second=second;
		this.third=third;
	}
}
