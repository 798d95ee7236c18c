package com.torritra.reponsemodels;

/**
 * The server's answer to every call: a status code, a message and the data.
 */
public class MainResponse {
    private int status;
    private String message;
    private Data data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }
}
