/*
 * Prints a greeting when run as a standalone program.
 */
package com.calsatra.base.base;

public class App {
    public static void main(String[] args) {
        System.out.println("Hello World!");
    }
}
