/*
 * Runs an external command given by a path as a child process and echoes its standard output to
 * the console line by line. It then waits for the process to end, and logs any failure instead of
 * throwing.
 */
package com.fr.schedule.dao;

import com.fr.general.FRLogger;
import com.fr.schedule.util.ScheduleLogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StartDB {

    private static FRLogger log = FRLogger.getLogger();

    public static void main(String[] args) {
        File file = new File("D:/FineReport/develop/code/schedule/db/server.bat");
        run(file.getPath());
    }

    public static void run(String path) {
        try {
            String exeBat = path;
            // Runtime.exec splits the string on whitespace, so a path that contains spaces is
            // treated as a command followed by arguments.
            Process child = Runtime.getRuntime().exec(exeBat);
            InputStream in = child.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            // The loop ends when readLine returns null, which happens once the child closes its
            // standard output.
            String line = br.readLine();
            while (line != null) {
                System.out.println(line);
                line = br.readLine();
            }
            try {
                // Waiting happens only after the output has been read to the end, so this call
                // returns once the process exits.
                child.waitFor();
                br.close();
                in.close();
            } catch (Exception e) {
                ScheduleLogUtils.error(e);
            }
        } catch (Exception e) {
            ScheduleLogUtils.error(e);
        }
    }
}
