/*
 * Runs shell commands in a child sh process, or su when isRooted is true, and returns the exit
 * code along with standard output and error text. Each non-null command is written to the shell's
 * standard input followed by the line separator, and an exit command follows the last one. Both
 * output streams are then read to their ends before the process is waited for. The streams are
 * closed and the process destroyed whatever happens.
 */
package com.free.allconnect.e;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class ShellUtils {
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    /**
     * Wraps one command and always keeps its output text.
     */
    public static CommandResult exec(String command, boolean isRooted) {
        return execCommands(new String[]{command}, isRooted, true);
    }

    /**
     * exitCode stays -1 when the array is empty or an exception occurs before waitFor returns; the
     * output is then null, or what was read before the exception.
     */
    public static CommandResult execCommands(String[] commands, boolean isRooted, boolean isNeedResultMsg) {
        int result = -1;
        if (commands == null || commands.length == 0) {
            return new CommandResult(-1, null, null);
        }

        Process process = null;
        BufferedReader successResult = null;
        BufferedReader errorResult = null;
        StringBuilder successMsg = null;
        StringBuilder errorMsg = null;
        DataOutputStream os = null;
        try {
            // One shell runs all the commands in order, so state such as a working directory set
            // by one command carries over to the next.
            process = Runtime.getRuntime().exec(isRooted ? "su" : "sh");
            os = new DataOutputStream(process.getOutputStream());
            for (String command : commands) {
                // A null entry is skipped rather than ending the run.
                if (command == null) continue;

                os.write(command.getBytes());
                os.writeBytes(LINE_SEPARATOR);
                os.flush();
            }
            // The trailing exit makes the shell end after the last command, so both readers reach
            // end of stream and waitFor can return.
            os.writeBytes("exit" + LINE_SEPARATOR);
            os.flush();

            // Both outputs are read while the process runs, standard error on its own thread, so
            // that neither pipe fills up and blocks it. When isNeedResultMsg is false, both output
            // fields are null.
            successMsg = new StringBuilder();
            errorMsg = new StringBuilder();
            successResult = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream(), "UTF-8"));
            final BufferedReader errorReader = errorResult;
            final StringBuilder errorText = errorMsg;
            Thread errorThread = new Thread(() -> {
                try {
                    String e;
                    // Joins lines the same way as standard output below.
                    if ((e = errorReader.readLine()) != null) {
                        errorText.append(e);
                        while ((e = errorReader.readLine()) != null) {
                            errorText.append(LINE_SEPARATOR).append(e);
                        }
                    }
                } catch (IOException ignored) {
                }
            });
            errorThread.start();
            String s;
            // Lines are joined with the separator and no trailing one, so output "a\nb\n" becomes
            // "a", the separator, then "b".
            if ((s = successResult.readLine()) != null) {
                successMsg.append(s);
                while ((s = successResult.readLine()) != null) {
                    successMsg.append(LINE_SEPARATOR).append(s);
                }
            }
            // Waiting for the error thread before taking the exit code ensures errorMsg is
            // complete when the result is built.
            errorThread.join();

            // The shell's exit status is that of its plain exit command, which is the status of
            // the last command run.
            result = process.waitFor();
            if (!isNeedResultMsg) {
                successMsg = null;
                errorMsg = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (successResult != null) {
                try {
                    successResult.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (errorResult != null) {
                try {
                    errorResult.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // destroy runs even after a normal exit, which also ends a process left running by an
            // exception.
            if (process != null) {
                process.destroy();
            }
        }

        return new CommandResult(result, successMsg == null ? null : successMsg.toString(), errorMsg == null ? null : errorMsg.toString());
    }

    public static class CommandResult {


        public int exitCode;


        public String output;


        public String errorOutput;

        /**
         * Constructor of CommandResult.
         *
         * @param result        Exit code.
         * @param resultMsg Success message.
         * @param errorMsg    Error message.
         */
        public CommandResult(int result, String resultMsg, String errorMsg) {
            this.exitCode = result;
            this.output = resultMsg;
            this.errorOutput = errorMsg;
        }
    }
}
