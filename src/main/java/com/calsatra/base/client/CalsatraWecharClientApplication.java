/*
 * Declares an empty class with no fields, methods or entry point.
 */
package com.calsatra.base.client;

public class CalsatraWecharClientApplication {

}
