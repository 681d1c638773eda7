/*
 * Declares a package-private marker interface inside a class whose private constructor blocks
 * instantiation from outside.
 */
package com.alibaba.mobileim.extra.action;

public class Interception {
	private Interception(){};
	
	interface Intercepted{};
}
