package com.talrivan.cupid.example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * The example host: runs the calls file named by -Dcalls (one call a line: channel, method, JSON arguments)
 * and prints each call, its reply and every message sent to Dart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        Host host = new Host(System.out);
        try (BufferedReader reader = new BufferedReader(new FileReader(System.getProperty("calls")))) {
            for (String line; (line = reader.readLine()) != null; ) {
                host.callLine(line);
            }
        }
        host.settle();
    }
}
