/*
 * Plain holder for one agent who can take a transfer: an id, a display name and an int status.
 */
package cn.lorrolor.transfer;

/**
 * 可转接的客服
 */
public class UserBean {
    public String userid;
    public String showname;
    public int status;
}
