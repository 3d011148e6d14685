package com.soldato.container.DataModels;

/**
 * An error of the container: a numeric id and its message.
 */
public class ContainerError {

    private final int    id;
    private final String msg;

    public ContainerError(int id, String msg) {
        this.id = id;
        this.msg = msg;
    }

    public int getId() {
        return id;
    }

    public String getMsg() {
        return msg;
    }
}
