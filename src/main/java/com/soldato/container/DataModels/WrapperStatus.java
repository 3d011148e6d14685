package com.soldato.container.DataModels;

/**
 * State of a wrapper: 0 uninitialized, 1 failed, 2 ready; lastMsg tells the last transition.
 */
public class WrapperStatus {

    private int    id;
    private String lastMsg;

    public WrapperStatus() {
        this(0);
    }

    public WrapperStatus(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }
}
