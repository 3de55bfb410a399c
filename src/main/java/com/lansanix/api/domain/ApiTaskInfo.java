/*
 * Pairs a task id with the raw HTTP "Date" header read from an API response at construction,
 * exposing both through getters. A private helper can reformat such a header into a compact
 * timestamp.
 */
package com.lansanix.api.domain;

import com.lansanix.utils.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ApiTaskInfo {
    private int taskId;
    private String serverDate = null;

    public ApiTaskInfo(int taskId, ApiResponse rep) {
        this.taskId = taskId;
        if(rep!=null){
            // The header is stored as received, unparsed; with no response, serverDate stays null.
            serverDate = rep.getHeaderValue("Date");
        }
    }

    // Converts an HTTP "Date" header value to the compact yyyyMMdd'T'HHmmssZ form; null if it can't be parsed.
    private String formatTimeString(String dateString) {
        // The English locale lets day and month names like "Tue" and "Jun" parse on any default
        // locale.
        SimpleDateFormat server_time_form =
                new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.ENGLISH);
        // No time zone is set, so the output is rendered in the JVM's default zone.
        SimpleDateFormat borsuk_time_form =
                new SimpleDateFormat("yyyyMMdd'T'HHmmssZ");
        Logger.i("HWTaskInfo", "Time:" + dateString);
        String rc = null;
        try {
            Date server_date = server_time_form.parse(dateString);
            rc = borsuk_time_form.format(server_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return rc;
    }

    public int getTaskId() {
        return taskId;
    }

    public String getServerDate() {
        return serverDate;
    }
}
