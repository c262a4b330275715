/*
 * Stand-in for the host's API (com.ibm.esa.*), which cannot be had: only the members the
 * plug-in calls.
 */
package com.ibm.esa.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Runs a command to its end and captures both of its output streams.
 */
public class ExecCommand {

    private ExecCommand() {
    }

    /**
     * Runs the command in the current environment.
     */
    public static ExecResult runCommand(String[] cmds) {
        return runCommand(cmds, null);
    }

    /**
     * Runs the command with the environment given as NAME=value entries (null: the current
     * one). A command that cannot be started answers exit value -1 with the reason as its error.
     */
    public static ExecResult runCommand(String[] cmds, String[] envp) {
        try {
            Process process = Runtime.getRuntime().exec(cmds, envp);
            process.getOutputStream().close();
            ByteArrayOutputStream error = new ByteArrayOutputStream();
            Thread errorReader = new Thread(() -> copy(process.getErrorStream(), error));
            errorReader.start();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            copy(process.getInputStream(), output);
            errorReader.join();
            return new ExecResult(process.waitFor(), output.toString(), error.toString());
        } catch (IOException | InterruptedException e) {
            return new ExecResult(-1, "", e.toString());
        }
    }

    private static void copy(InputStream in, ByteArrayOutputStream out) {
        try (in) {
            in.transferTo(out);
        } catch (IOException e) {
            // the stream ended with the process
        }
    }
}
