/*
 * Holds a boolean result and two ints, value and degree; set assigns all three together.
 */
package com.fendalia.allcodexk.common.core;

public class TwoIntegerResult{
	public boolean result;
	public int value;
	public int degree;

	public void set(boolean result,int value,int degree){
		this.result=result;
		this.value=value;
		this.degree=degree;
	}
}
