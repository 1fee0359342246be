/* Stand-in for the Titanium runtime: conversion of JavaScript values. */
package org.appcelerator.titanium.util;

public class TiConvert {
	public static String toString(Object value) {
		return value == null ? null : value.toString();
	}
}
