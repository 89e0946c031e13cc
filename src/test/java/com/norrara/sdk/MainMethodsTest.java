/*
 * Runs three classes' main methods with System.out captured, restores the stream, and then checks
 * the printed output line by line, by index.
 */
package com.norrara.sdk;

import com.norrara.sdk.simpletests.ListenableFutureTimeout;
import com.norrara.sdk.utils.AppTag;
import com.norrara.sdk.utils.CacheUtil;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;

public class MainMethodsTest {

    @Test
    public void mainMethodsPrintTheirResults() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer at once.
        System.setOut(new PrintStream(printed, true));
        try {
            AppTag.main(new String[0]);
            CacheUtil.main(new String[0]);
            ListenableFutureTimeout.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String[] lines = printed.toString().split("\n");
        assertEquals("AppTag", lines[0]);
        assertEquals("\"test\"", lines[1]);
        // the task outlasts the one-second wait, then sets its value
        assertEquals("Timeout", lines[2]);
        assertEquals("hallo", lines[4]);
        assertEquals("LOL", lines[5]);
    }
}
