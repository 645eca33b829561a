/*
 * Captures standard output while App.main runs with no arguments and checks that it printed
 * exactly one greeting line.
 */
package com.calsatra.base.base;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ConsoleTest {
    @Test
    public void mainPrintsHelloWorld() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            App.main(new String[0]);
        } finally {
            // Restoring System.out in finally keeps a failure in main from leaving later tests
            // writing into this buffer.
            System.setOut(out);
        }
        assertEquals("Hello World!" + System.lineSeparator(), printed.toString());
    }
}
